/*
 * Maps a JSON record onto a persisted Realm object, keeping each stored field wherever the JSON
 * lacks its key. init only builds an instance from a parsable id, so update must follow to fill
 * the other fields. location and fullAddress are computed from stored fields. Realm back-links
 * collect the activities that point here, and allActivities merges them into one date-ordered
 * list.
 */
package cat.ajsabadell.sincronitzats.models

import android.location.Location
import cat.ajsabadell.sincronitzats.helpers.extensions.multilineTrim
import cat.ajsabadell.sincronitzats.helpers.extensions.string
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

open class Equipment(
        @PrimaryKey var id: Int = 0,
        var type: String = EquipmentType.UNKNOWN.value,
        var name: String? = null,
        var address: String? = null,
        var postalCode: String? = null,
        var city: String? = null,
        var phone: String? = null,
        var email: String? = null,
        var schedule: String? = null,
        var moreInfo: String? = null,
        var detailUrlPath: String? = null,
        var web: String? = null,
        var virtualTour: String? = null,
        var latitude: Double? = null,
        var longitude: Double? = null,
        var imagePath: String? = null,
) : RealmObject() {
    companion object {
        /**
         * Returns null when json is null or its trimmed id is missing or not an integer; " 12 "
         * gives id 12, "x" gives null.
         */
        fun init(json: JSONObject?) = json
                ?.string("id")?.trim()?.toIntOrNull()?.let {
                    Equipment(id = it)
                }
    }

    /**
     * Filled by Realm with each Activity whose equipment link targets this object.
     */
    @LinkingObjects("equipment")
    val activities: RealmResults<Activity>? = null

    @LinkingObjects("organizers")
    val organizedActivities: RealmResults<Activity>? = null

    // Derived from latitude and longitude; cannot be assigned.
    var location: Location?
        get() = latitude?.let { latitude ->
            longitude?.let { longitude ->
                Location("").apply {
                    setLatitude(latitude)
                    setLongitude(longitude)
                }
            }
        }
        @Throws(Exception::class)
        set(value) = throw Exception()

    // Derived from address, postal code and city; cannot be assigned.
    var fullAddress: String?
        get() = address?.let {
            // Address "A", postal code "P" and city "C" give "A, P\nC"; with no address only the
            // city is returned, so a lone postal code is dropped.
            postalCode?.let { code -> "$it, $code" } ?: it
        }?.let {
            city?.let { cityName -> "$it\n$cityName" } ?: it
        } ?: city
        @Throws(Exception::class)
        set(value) = throw Exception()

    fun update(json: JSONObject?) {
        // Each field falls back to its current value, so partial JSON never clears it; nom wins
        // over titol.
        name = json?.string("nom")?.multilineTrim()
                ?: json?.string("titol")?.multilineTrim() ?: name
        address = json?.string("adreca")?.multilineTrim() ?: address
        postalCode = json?.string("codipostal")?.trim() ?: postalCode
        city = json?.string("municipi")?.trim() ?: city
        phone = json?.string("telefon")?.trim() ?: phone
        email = json?.string("email")?.trim() ?: email
        schedule = json?.string("horari")?.multilineTrim() ?: schedule
        moreInfo = json?.string("mesinfo")?.multilineTrim() ?: moreInfo
        detailUrlPath = json?.string("urlDetall")?.trim()
                ?: json?.string("urlfitxa")?.trim() ?: detailUrlPath
        web = json?.string("web")?.trim() ?: web
        // Only web turns an empty string into null.
        if (web.isNullOrEmpty()) web = null
        virtualTour = json?.string("visitavirtual")?.trim() ?: virtualTour
        // Coordinates come from the nested puntGeo object; a missing or non-numeric lat or lon
        // keeps the old value.
        latitude = (json?.opt("puntGeo") as? JSONObject)
                ?.string("lat")?.trim()?.toDoubleOrNull() ?: latitude
        longitude = (json?.opt("puntGeo") as? JSONObject)
                ?.string("lon")?.trim()?.toDoubleOrNull() ?: longitude
        imagePath = json?.string("imatge")?.trim() ?: imagePath
    }

    fun allActivities(): List<Activity> {
        val allActivities = activities?.toMutableList() ?: mutableListOf()
        organizedActivities?.forEach {
            // An activity linked both ways is added once, by Activity equality.
            if (!allActivities.contains(it)) {
                allActivities.add(it)
            }
        }
        // Activities without a start date are dropped, the rest sorted ascending.
        return allActivities.filter { it.startDate != null }.sortedBy { it.startDate!! }
    }
}
