/*
 * Reads and writes two user settings in the app's private shared preferences file: a comma-joined
 * list of chosen topic keys, and a flag for whether topic notifications were set up. Each getter
 * has a setter overload with the same name.
 */
package cat.ajsabadell.sincronitzats.controllers

import android.content.Context
import cat.ajsabadell.sincronitzats.helpers.Constants

object UserController {

    fun topics(context: Context): String {
        // When nothing is stored yet, the default is built from CulturalAgenda.categories sorted
        // by position, giving "performing_arts,music,cine_and_image,...,family".
        val prefs = context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE)
        // Defaults to every category, ordered by position
        return prefs.getString("topics", null) ?:
          Constants.CulturalAgenda.categories.toList().sortedBy { (_, value) -> value.first }.joinToString(",") { (key, _) -> key }
    }

    fun topics(context: Context, value: String) {
        val prefs = context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("topics", value)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after sees the new value.
        editor.apply()
    }

    fun topicsNotificationsSet(context: Context): Boolean {
        val prefs = context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE)
        // Reads false until the setter has stored a value.
        return prefs.getBoolean("topicsNotificationsSet", false)
    }

    fun topicsNotificationsSet(context: Context, value: Boolean) {
        val prefs = context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("topicsNotificationsSet", value)
        editor.apply()
    }

}
