/*
 * Models a cultural agenda activity stored in Realm: init creates one from a web service record
 * holding just the parsed id, and update then overwrites its text, price, image and date fields.
 * addCategories also derives the categoryKey that parsedImagePath falls back to when there is no
 * image, and fullDate formats the dates and schedule for display.
 */
package cat.ajsabadell.sincronitzats.models

import android.content.Context
import cat.ajsabadell.sincronitzats.controllers.CulturalAgendaController
import cat.ajsabadell.sincronitzats.helpers.Constants
import cat.ajsabadell.sincronitzats.helpers.extensions.fromWebService
import cat.ajsabadell.sincronitzats.helpers.extensions.multilineTrim
import cat.ajsabadell.sincronitzats.helpers.extensions.removeTime
import cat.ajsabadell.sincronitzats.helpers.extensions.string
import cat.ajsabadell.sincronitzats.helpers.extensions.toString
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.DateFormat
import java.util.Date
import org.json.JSONObject

/**
 * The class and its properties are open so Realm can generate proxy subclasses, and the defaults
 * give it a no-argument constructor.
 */
open class Activity(@PrimaryKey open var id: Int = 0,
                    open var title: String? = null,
                    open var lead: String? = null,
                    open var startDate: Date? = null,
                    open var startHour: Boolean = false,
                    open var endDate: Date? = null,
                    open var endHour: Boolean = false,
                    open var schedule: String? = null,
                    open var detailUrlPath: String? = null,
                    open var body: String? = null,
                    open var categories: RealmList<Category> = RealmList<Category>(),
                    open var equipment: Equipment? = null,
                    open var imagePath: String? = null,
                    open var ticketSalesPath: String? = null,
                    open var basicPrice: Int? = null,
                    open var organizers: RealmList<Equipment> = RealmList<Equipment>(),
                    open var documents: RealmList<Document> = RealmList<Document>(),
                    open var favorite: Boolean = false,
                    open var categoryKey: String? = null
                    ) : RealmObject() {


    companion object {
        /**
         * Returns null when json is null, has no id, or the trimmed id is not an integer; all
         * other fields keep their defaults until update runs.
         */
        fun init(json: JSONObject?): Activity? = json?.string("id")?.trim()?.toIntOrNull()?.let { Activity(it) }
    }

    // region Get
    val related: List<Activity> get() = CulturalAgendaController.getRelated(this)
    // endregion

    // region Public
    fun parsedImagePath(context: Context): String? {
        if(!imagePath.isNullOrEmpty()) {
            return imagePath
        }
        // Without its own image, a known category key gives a generic image path plus a seed
        // parameter; an unknown key or no key gives null.
        categoryKey?.let {
            val path = Constants.Images.categories[it] ?: return null
            return "$path?seed=${CulturalAgendaController.genericImageSeed(context)}"
        }
        return null
    }
    /**
     * Each assignment replaces the stored value with whatever json.string yields, null included.
     */
    fun update(json: JSONObject) {
        title = json.string("titol")?.multilineTrim()
        lead = json.string("entradeta")?.multilineTrim()
        detailUrlPath = json.string("urlDetall")?.trim()
        body = json.string("descripcio")?.multilineTrim()
        imagePath = json.string("imatge")?.trim()
        ticketSalesPath = json.string("venta_entrades")?.trim()
        // After trimming, a whitespace-only ticket path is empty too and is stored as null.
        if (ticketSalesPath.isNullOrEmpty()) {
            ticketSalesPath = null
        }
        // A non-integer price such as "12.5" becomes null.
        basicPrice = json.string("preubase")?.trim()?.toIntOrNull()

        // The pair's first value is the date and the second goes to startHour; a null result
        // resets both so an old date doesn't linger.
        Date().fromWebService(json.string("datainici")?.trim())?.let {
            startDate = it.first
            startHour = it.second
        } ?: run {
            startDate = null
            startHour = false
        }

        Date().fromWebService(json.string("datafinal")?.trim())?.let {
            endDate = it.first
            endHour = it.second
        } ?: run {
            endDate = null
            endHour = false
        }

        schedule = json.string("horari")?.multilineTrim()
    }
    /**
     * Starts from the short start date, or from the schedule when there is none; " - end" is
     * appended only when both dates fall on different days.
     */
    fun fullDate(includeSchedule: Boolean): String? {
        var date = startDate?.toString(DateFormat.SHORT) ?: schedule
        val start = startDate
        val end = endDate
        if (start != null && end != null) {
            if (end.removeTime() != start.removeTime()) {
                date = "${date ?: ""} - ${endDate?.toString(DateFormat.SHORT)}"
            }
        }
        // The schedule goes on a new line only when there is a start date, since otherwise it is
        // already the date text.
        return if (includeSchedule && startDate != null && schedule != null) "${date ?: ""}\n$schedule" else date
    }
    fun addCategories(categories: List<Category>) {
        this.categories.clear()
        val categoriesIds = mutableListOf<Int>()
        for (category in categories) {
            this.categories.add(category)
            categoriesIds.add(category.id)
        }
        // With its own image the categoryKey is kept; otherwise the first category id found in a
        // constant group decides it, and a later matching group overrides an earlier one.
        if (imagePath.isNullOrEmpty()) {
            categoryKey = null
            for(id in categoriesIds) {
                if (categoryKey == null) {
                    for ((key, category) in Constants.CulturalAgenda.categories) {
                        if (category.second.contains(id)) {
                            categoryKey = key
                        }
                    }
                }
            }
        }
    }
    /**
     * Clears the list before adding, so each call replaces the organizers instead of appending to
     * them.
     */
    fun addOrganizers(organizers: List<Equipment>) {
        this.organizers.clear()
        for (organizer in organizers) {
            this.organizers.add(organizer)
        }
    }
    fun addDocuments(documents: List<Document>) {
        this.documents.clear()
        for (document in documents) {
            this.documents.add(document)
        }
    }
    // endregion
}
