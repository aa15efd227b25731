/*
 * Stands in for the city's open-data web server (and the featured RSS feed) in tests: a plain
 * HTTP server on 127.0.0.1 that serves the sample files beside this class (agendacultural.json,
 * Equipamentsculturals.json, Entitatsculturals.json, featured.xml), loaded from the class path
 * as /opendata/<name>. The real server is not reachable from the test environment.
 */
package opendata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpenDataServer {

    private final HttpServer server;
    /** Bodies set with serve(); they take precedence over the shipped files. */
    private final Map<String, byte[]> overrides = new ConcurrentHashMap<>();

    /** Starts the server on a free port of 127.0.0.1. */
    public OpenDataServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "OpenDataServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** "http://127.0.0.1:<port>/<name>"; name may carry a query string, which is ignored. */
    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** From now on, requests for name get this body instead of (or beside) the shipped file. */
    public void serve(String name, String body) {
        overrides.put(name, body.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            // getPath() leaves the query string out, so "/agendacultural.json?seed=x" is found.
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body = overrides.get(name);
            // Only the sample files (.json, .xml) are looked up, so class files beside them stay 404.
            if (body == null && !name.contains("/") && (name.endsWith(".json") || name.endsWith(".xml"))) {
                try (InputStream in = OpenDataServer.class.getResourceAsStream("/opendata/" + name)) {
                    if (in != null) {
                        body = in.readAllBytes();
                    }
                }
            }
            int status = 200;
            String type = contentType(name);
            if (body == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                body = ("Not found: /" + name).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        if (name.endsWith(".xml")) {
            return "application/rss+xml; charset=utf-8";
        }
        return "text/plain; charset=utf-8";
    }
}
