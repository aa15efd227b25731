/*
 * Shows which search filters are active above a results list. Assigning `filters` fills four
 * sections (categories, equipments, free text, dates), each preferring a ready-made display string
 * from the map and falling back to raw ids or dates, with ids resolved to names through
 * CulturalAgendaController. Every constructor inflates the same layout, whose child views the
 * setter then reads, so the views exist before any filters are applied.
 */
package cat.ajsabadell.sincronitzats.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.controllers.CulturalAgendaController
import cat.ajsabadell.sincronitzats.helpers.extensions.toString
import java.text.DateFormat
import java.util.Date
import kotlinx.android.synthetic.main.view_search_results_header.view.*

/**
 * This class represents a view header for the list of search results.
 */
class SearchResultsHeaderView : LinearLayout {

    /**
     * Current applied filters.
     */
    var filters: Map<String, Any>? = null
        set(value) {
            // The map is stored before rendering; assigning null stores it and leaves every
            // section showing its previous state.
            field = value
            value?.let {
                val categoryTitles =
                    (it["categoryTitles"] as? List<*>)?.filterIsInstance<String>()
                categoryTitles?.let {

                    // For example ["Music", "Theatre"] is shown as "Music, Theatre".
                    categoriesTextView.text = it.joinToString(", ")
                    categoriesWrapperLayout.visibility = View.VISIBLE
                    // The singular label needs both at most one title and a "categoryIds" key; a
                    // single title without ids still gets the plural label.
                    categoriesTitleTextView.text =
                            if (it.size <= 1 && value.containsKey("categoryIds")) context.getString(R.string.category)
                            else context.getString(R.string.categories)

                } ?: run {

                    // Fallback: look up the category titles by their ids
                    val categoryIds = it["categoryIds"] as? IntArray
                    // Only an IntArray passes this cast; ids stored as a List fail it and the
                    // section is hidden.
                    categoryIds?.let {
                        val categories = CulturalAgendaController.getCategories()
                        // Ids with no matching category or a null title are skipped, yet the label
                        // below counts the ids, so ids [3, 7] with only 3 known show one title
                        // under the plural label.
                        val selected =
                            categories.filter { c -> it.contains(c.id) && c.title != null }
                        categoriesTextView.text = selected.joinToString(", ") { c -> c.title!! }
                        categoriesWrapperLayout.visibility = View.VISIBLE
                        categoriesTitleTextView.text =
                                if (it.size > 1) context.getString(R.string.categories)
                                else context.getString(R.string.category)
                    } ?: run {

                        categoriesWrapperLayout.visibility = View.GONE

                    }

                }

                (it["equipmentTitles"] as? String)?.let { equipmentTitles ->
                    equipmentsTextView.text = equipmentTitles
                    equipmentsWrapperLayout.visibility = View.VISIBLE
                    // The labelled return yields non-null Unit, so the elvis fallback runs only
                    // when the cast produced null.
                    return@let
                } ?: run {
                    (it["equipmentIds"] as? IntArray)?.let { equipmentIDs ->
                        val equipments = CulturalAgendaController.getEquipments()
                        // Same matching as for categories, keyed on names instead of titles.
                        val selected =
                            equipments.filter { equipment -> equipmentIDs.contains(equipment.id) && equipment.name != null }
                        equipmentsTextView.text = selected.joinToString(", ") { equipment -> equipment.name!! }
                        equipmentsWrapperLayout.visibility = View.VISIBLE
                        return@let
                    } ?: run {
                        equipmentsWrapperLayout.visibility = View.GONE
                    }
                }

                (it["freeText"] as? String)?.let { freeText ->
                    freeTextTextView.text = freeText
                    freeTextWrapperLayout.visibility = View.VISIBLE
                    return@let
                } ?: run {
                    freeTextWrapperLayout.visibility = View.GONE
                }

                (it["formattedDate"] as? String)?.let { formattedDate ->
                    datesTextView.text = formattedDate
                    datesWrapperLayout.visibility = View.VISIBLE
                    return@let
                } ?: run {

                    // A range needs both ends; if either date is absent or not a Date the section
                    // is hidden.
                    val fromDate = it["fromDate"] as? Date
                    val untilDate = it["untilDate"] as? Date

                    fromDate?.let {
                        untilDate?.let {
                            // Both ends use the short date style, joined as "from - until".
                            datesTextView.text = "${fromDate.toString(DateFormat.SHORT)} - ${untilDate.toString(DateFormat.SHORT)}"
                            datesWrapperLayout.visibility = View.VISIBLE
                            return@let
                        } ?: run {
                            datesWrapperLayout.visibility = View.GONE
                        }
                    } ?: run {
                        datesWrapperLayout.visibility = View.GONE
                    }


                }

            }
        }

    constructor(context: Context) : super(context) {
        // Attaching to this view makes the inflated children its own, which the synthetic
        // references in the setter rely on.
        LayoutInflater.from(context).inflate(R.layout.view_search_results_header, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_search_results_header, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_search_results_header, this, true)
    }

}
