/*
 * Extension helpers on strings handle text cleanup, HTML processing with Jsoup, date parsing, and
 * launching mail or phone intents. cleanRssFeedItemDescription strips media, headings and empty
 * elements from feed HTML, then passes the result to cleanHtml to collapse non-breaking spaces.
 * phone asks for the CALL_PHONE permission through Dexter and places the call only from its
 * listener, once the permission is granted.
 */
package cat.ajsabadell.sincronitzats.helpers.extensions

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import org.jsoup.Jsoup
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun CharSequence.removeDiacritics(): String {
    val regex = "\\p{InCombiningDiacriticalMarks}+".toRegex()
    // NFD splits an accented letter such as é into e plus a combining mark, which the regex then
    // deletes, leaving e.
    val temp = Normalizer.normalize(this, Normalizer.Form.NFD)

    return regex.replace(temp, "")
}

fun String.getResourceString(context: Context): String {
    // getIdentifier resolves the name among the app's string resources at runtime and returns 0
    // when none matches.
    val resId = context.resources.getIdentifier(this, "string", context.packageName)
    return context.resources.getString(resId)
}

fun String.openInMailer(context: Context) {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", this, null))

    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(this))
    context.startActivity(intent)
}

fun String.phone(context: Context) {
    Dexter.withContext(context)
            .withPermissions(Manifest.permission.CALL_PHONE)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report != null && report.areAllPermissionsGranted()) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return
                        }
                        val intent = Intent(Intent.ACTION_CALL)
                        // this@phone names the receiver string, since a bare this here would be
                        // the listener object.
                        intent.data = Uri.parse("tel:${this@phone}")
                        context.startActivity(intent)
                    }
                }

                // Continuing the token lets the system dialog appear without a custom rationale.
                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) { token?.continuePermissionRequest() }

            }).check()
}

fun String.multilineTrim(): String {
    // lines() splits on \n, \r\n and \r, so rejoining with \n also turns CRLF endings into LF.
    val lines = this.lines()
    val trimmedLines = mutableListOf<String>()
    lines.forEach { line -> trimmedLines.add(line.trim()) }
    return trimmedLines.joinToString(separator = "\n")
}

fun String.cleanRssFeedItemDescription(): String {
    val doc = Jsoup.parse(this)
    val paragraphs = doc.select("p")
    val last = paragraphs.lastOrNull()
    if (last != null) { // Remove the last paragraph if it contains a link
        // The two-argument attr sets rel on the matched links and returns them, so this test holds
        // whenever the last paragraph contains any link.
        if (last.select("a").attr("rel", "nofollow").isNotEmpty()) {
            last.remove()
        }
    }

    // Images go first, so links and paragraphs that only wrapped an image become textless and are
    // removed in the next step.
    doc.select("img").remove()
    doc.select("iframe").remove()
    doc.select("h2").remove()
    doc.select("h3").remove()

    val elements = doc.select("a,p,span")
    elements.forEach {
        if (!it.hasText()) {
            it.remove()
        }
    }

    val htmlContent = doc.body().html()
    return htmlContent.cleanHtml()
}

fun String.imageURLsFromHTML(): Array<String> {
    val imageURLs = mutableListOf<String>()

    val doc = Jsoup.parse(this)
    val images = doc.select("img")
    images.forEach { imageURLs.add(it.attr("src")) }

    return imageURLs.toTypedArray()
}

fun String.rssDate(): Date? {
    return SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).parse(this)
}

fun String.cleanHtml(): String {
    var cleanHTML = this
    // Repeats until no pair remains; four &nbsp; become two after one pass and one after the next.
    while (cleanHTML.contains("&nbsp;&nbsp;"))
        cleanHTML = cleanHTML.replace("&nbsp;&nbsp;", "&nbsp;")
    // Runs after collapsing, so a paragraph holding any run of &nbsp; is removed too.
    return cleanHTML.replace("<p>&nbsp;</p>", "")
}
