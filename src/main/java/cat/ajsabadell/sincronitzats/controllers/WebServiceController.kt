/*
 * Sends HTTP requests through one shared AsyncHttpClient and reports each result through a single
 * Callback. call picks the client method from HTTPMethod. Its JSON handler routes every success
 * and failure overload into onCompletion with the parsed body, a success flag and the status code.
 * The body passed on is always a JSONObject or a JSONArray, and it is empty when none was parsed.
 */
package cat.ajsabadell.sincronitzats.controllers

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import cz.msebera.android.httpclient.Header
import org.json.JSONArray
import org.json.JSONObject

object WebServiceController {

    enum class HTTPMethod {
        GET, POST, DELETE, PUT, PATCH
    }

    interface Callback {
        /**
         * json may be either a JSONObject or a JSONArray, so callers must check its type before
         * reading it.
         */
        fun onCompletion(json: Any?, success: Boolean, status: Int)
    }

    /**
     * Shared by all calls, so requests from every caller go through the same client.
     */
    private val asyncHttpClient = AsyncHttpClient()

    fun call(urlPath: String, method: HTTPMethod = HTTPMethod.GET,
             params: RequestParams? = null, completion: WebServiceController.Callback? = null) {

        // A missing params value becomes an empty RequestParams, so each client method below
        // receives a non-null value.
        val params = params ?: RequestParams()
        val jsonHttpResponseHandler = object : JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                // success is true only when the status is below 400.
                completion?.onCompletion(response ?: JSONObject(), statusCode < 400, statusCode)
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONArray?) {
                completion?.onCompletion(response ?: JSONArray(), statusCode < 400, statusCode)
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable, errorResponse: JSONObject?) {
                completion?.onCompletion(errorResponse ?: JSONObject(), false, statusCode)
            }

            // The text in responseString is discarded, and the caller gets an empty JSONObject
            // with success false.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable) {
                // Non-JSON response body
                completion?.onCompletion(JSONObject(), false, statusCode)
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable, errorResponse: JSONArray?) {
                completion?.onCompletion(errorResponse ?: JSONArray(), false, statusCode)
            }
        }

        // Covers every HTTPMethod value, so adding an enum value forces a new branch here.
        when (method) {
            WebServiceController.HTTPMethod.GET -> {
                asyncHttpClient.get(urlPath, params, jsonHttpResponseHandler)
            }
            WebServiceController.HTTPMethod.POST -> {
                asyncHttpClient.post(urlPath, params, jsonHttpResponseHandler)
            }
            WebServiceController.HTTPMethod.PUT -> {
                asyncHttpClient.put(urlPath, params, jsonHttpResponseHandler)
            }
            WebServiceController.HTTPMethod.DELETE -> {
                asyncHttpClient.delete(urlPath, params, jsonHttpResponseHandler)
            }
            WebServiceController.HTTPMethod.PATCH -> {
                asyncHttpClient.patch(urlPath, params, jsonHttpResponseHandler)
            }
        }
    }

}
