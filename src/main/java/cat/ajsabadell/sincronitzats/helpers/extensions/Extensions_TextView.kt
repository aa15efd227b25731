/*
 * Adds an htmlText property to TextView that reads back the shown plain text and renders assigned
 * HTML with the parser call matching the API level.
 */
package cat.ajsabadell.sincronitzats.helpers.extensions

import android.os.Build
import android.text.Html
import android.widget.TextView

var TextView.htmlText: String?
    get() = this.text.toString()
    set(value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY)
        } else {
            text = Html.fromHtml(value)
        }
    }
