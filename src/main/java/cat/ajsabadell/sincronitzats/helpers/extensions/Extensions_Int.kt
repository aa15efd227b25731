package cat.ajsabadell.sincronitzats.helpers.extensions

import android.content.res.Resources
import java.text.NumberFormat
import java.util.Locale

/**
 * Convert device-independent pixels to pixels.
 */
fun Int.toPx(): Int {
    // Uses the system display density and truncates the result, e.g. 3 dp at density 1.5 gives
    // 4.5, which becomes 4 px.
    return (this * (Resources.getSystem().displayMetrics.density)).toInt()
}

/**
 * Convert pixels to device-independent pixels.
 */
fun Int.toDp(): Int {
    return (this / (Resources.getSystem().displayMetrics.density)).toInt()
}

/**
 * Parse number into a currency format string.
 * @param countryCode
 * @param maximumFractionDigits
 */
fun Int.toCurrency(countryCode: String = "ES", maximumFractionDigits: Int = 0): String {
    val language = Locale.getDefault().language
    // Language comes from the device and country from the parameter. A Catalan device with "ES"
    // formats as ca_ES in euros.
    val format = NumberFormat.getCurrencyInstance(Locale(language, countryCode))
    // The default of 0 shows whole units with no decimals.
    format.maximumFractionDigits = maximumFractionDigits
    return format.format(this)
}
