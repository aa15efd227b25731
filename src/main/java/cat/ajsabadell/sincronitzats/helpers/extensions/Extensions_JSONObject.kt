/*
 * Returns a named JSON field only when it holds a string, otherwise null.
 */
package cat.ajsabadell.sincronitzats.helpers.extensions

import org.json.JSONObject

fun JSONObject.string(name: String): String? {
    return if (this.has(name) && !this.isNull(name) && this.get(name) is String) this.getString(name) else null
}
