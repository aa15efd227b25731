package cat.ajsabadell.sincronitzats.models

import cat.ajsabadell.sincronitzats.helpers.extensions.string

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

import org.json.JSONObject

/**
 * Modelo de datos relativo a la categoría de una actividad en el sistema.
 */
open class Category(
        @PrimaryKey
        var id: Int = 0,
        var title: String? = null) : RealmObject() {

    /**
     * Propiedades enlazadas (objetos inversos).
     * Aquí podemos acceder a las actividades que pertenecen a esta categoría.
     */
    @LinkingObjects("categories")
    val activities: RealmResults<Activity>? = null

    /**
     * Actualiza los datos de la categoría a partir de un objeto JSON.
     */
    fun update(json: JSONObject) {
        // When string() yields null, the current title is overwritten with null.
        title = json.string("titol")?.trim()
    }

    /**
     * Functions companion - similares a los métodos estáticos de Java
     */
    companion object {
        /**
         * Crea una nueva instancia usando como base el `JSONObject` que es recibido por parámetro.
         * Devuelve `null` si el JSON no contiene información suficiente para crear un objeto
         * válido.
         * Este método no añade el objeto a la base de datos. Se tiene que hacer esto manualmente.
         */
        fun init(json: JSONObject?): Category? {
            // Every hyphen is stripped before parsing, so "-5" gives 5 and "1-2" gives 12. Text
            // that is not numeric or overflows Int makes toIntOrNull return null, and then no
            // category is built.
            val id = json?.string("id")?.replace("-", "")?.trim()?.toIntOrNull()
                    ?: return null
            // Only the key is set here. The title stays null until update is called.
            return Category(id = id)
        }
    }
}
