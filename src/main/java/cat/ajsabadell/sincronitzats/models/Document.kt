package cat.ajsabadell.sincronitzats.models

import cat.ajsabadell.sincronitzats.helpers.extensions.string

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.UUID

import org.json.JSONObject

/**
 * Modelo de datos relativo a un documento adjunto de una actividad
 */
open class Document(
        @PrimaryKey
        var id: String = UUID.randomUUID().toString(),
        var name: String? = null,
        var urlPath: String? = null) : RealmObject() {

    /**
     * Actualiza los datos del documento a partir de un objeto JSON.
     */
    fun update(json: JSONObject) {
        // Falls back to urlPath, so the name is null only when urlPath is too.
        name = json.string("nom")?.trim() ?: urlPath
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
        fun init(json: JSONObject?): Document? {
            val urlPath = json?.string("url")?.trim() ?: return null
            // Each call gets a new random UUID as its key, so the same url yields distinct rows.
            // The name stays null until update.
            return Document(urlPath = urlPath)
        }
    }
}
