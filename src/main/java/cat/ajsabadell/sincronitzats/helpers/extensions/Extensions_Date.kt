/*
 * Extension helpers format and parse Dates and shift them by calendar units. fromWebService and
 * fromString build a new SimpleDateFormat per call in the default locale and turn a ParseException
 * into null. The arithmetic runs on a fresh Calendar in the default time zone.
 */
package cat.ajsabadell.sincronitzats.helpers.extensions

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Date.toString(format: Int): String {
    return DateFormat.getDateInstance(format, Locale.getDefault()).format(this)
}

fun Date.fromWebService(value: String?): Pair<Date, Boolean>? {
    if (value == null) {
        return null
    }

    // Anything longer than ten characters is read as day/month/year plus hours and minutes, and
    // the Boolean in the result reports which pattern was used.
    val dateFormat = SimpleDateFormat(if (value.length > 10) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy", Locale.getDefault())

    return try {
        Pair(dateFormat.parse(value), value.length > 10)
    } catch(e: ParseException) {
        null
    }
}

fun Date.fromString(value: String, dateFormat: String): Date? {
    val format = SimpleDateFormat(dateFormat, Locale.getDefault())
    return try {
        format.parse(value)
    } catch(ex: ParseException) {
        null
    }
}

fun Date.toString(format: String): String {
    val formatter = SimpleDateFormat(format, Locale.getDefault())
    return formatter.format(this)
}


/**
 * Add specific days to date instance.
 * @param days : (Int) days to add.
 */
fun Date.addDays(days: Int): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.add(Calendar.DAY_OF_YEAR, days)

    return calendar.time
}

/**
 * Add specific months to date instance.
 * @param months : (Int) months to add.
 */
fun Date.addMonths(months: Int): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.add(Calendar.MONTH, months)

    return calendar.time
}

/**
 * Get next saturday date from this date instance. A saturday returns itself.
 */

fun Date.getNextSaturday(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this

    // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so Wednesday (4) gains 3 days and
    // Sunday (1) gains 6.
    return when (calendar.get(Calendar.DAY_OF_WEEK)) {
        0 -> addDays(-1)
        Calendar.SATURDAY -> this
        else -> addDays((Calendar.SATURDAY - calendar.get(Calendar.DAY_OF_WEEK)))
    }
}

fun Date.removeTime(): Date {
    // Drops the time by round-tripping through a day-only string, which gives midnight in the
    // default time zone.
    val str = this.toString("yyyy-MM-dd")
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    return sdf.parse(str) ?: this
}
