/*
 * Shows cultural agenda activities narrowed by the filters passed in the launching intent, in a
 * grid whose header view receives the same filters. onCreate reads the "filters" extra first,
 * gives it to the header, wires the adapter and click handling, and only then calls
 * loadFilteredActivities. That method takes the full list from CulturalAgendaController, narrows
 * it with each filter that is present, and hands the result to the adapter. Tapping a cell opens
 * ActivityActivity with that activity's id.
 */
package cat.ajsabadell.sincronitzats.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.adapters.ActivitiesAdapter
import cat.ajsabadell.sincronitzats.controllers.CulturalAgendaController
import cat.ajsabadell.sincronitzats.helpers.extensions.removeDiacritics
import cat.ajsabadell.sincronitzats.helpers.extensions.removeTime
import cat.ajsabadell.sincronitzats.views.HeaderGridView
import cat.ajsabadell.sincronitzats.views.SearchResultsHeaderView
import java.util.Date
import java.util.HashMap
import java.util.Locale

class SearchResultsActivity : BaseActivity() {

    private lateinit var adapter: ActivitiesAdapter
    private var filters: Map<String, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_results)

        val filtersExtra = intent.getSerializableExtra("filters")
        // Only a HashMap extra is kept; a missing extra or one of any other type leaves filters
        // null, so every activity is shown.
        if (filtersExtra is HashMap<*, *>) this.filters = filtersExtra as? HashMap<String, Any>

        val headerView = SearchResultsHeaderView(this)
        headerView.filters = this.filters
        findViewById<HeaderGridView>(R.id.gridView).addHeaderView(headerView, null, false)

        adapter = ActivitiesAdapter(this)
        adapter.emptyView = findViewById<TextView>(R.id.emptyView)
        findViewById<HeaderGridView>(R.id.gridView).setAdapter(adapter)
        findViewById<HeaderGridView>(R.id.gridView).setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
            // Skip the grid positions taken by the header rows
            adapter.getItem(i - findViewById<HeaderGridView>(R.id.gridView).headerViewCount * 2)?.let { activity ->
                startActivity(
                    Intent(this, ActivityActivity::class.java).apply {
                        putExtra("id", activity.id)
                    }
                )
            }
        }

        loadFilteredActivities()
    }

    /**
     * Takes a View so a layout onClick attribute can call it.
     */
    fun goBack(view: View) { finish() }

    private fun loadFilteredActivities() {
        // Filters run one after another, each narrowing the previous result, so together they act
        // as a logical AND. A key that is absent or holds an unexpected type is skipped.
        var activities = CulturalAgendaController.getActivities()
        filters?.let {
            (it["categoryIds"] as? IntArray)?.let { ids ->
                val idsSet = ids.toList()
                // An activity with null categories is dropped whenever a category filter is set.
                activities = activities.filter { a -> a.categories?.any { idsSet.contains(it.id) } == true }
            }

            (it["equipmentIds"] as? IntArray)?.let { ids ->
                activities = activities.filter {
                    ( it.equipment != null && ids.contains(it.equipment!!.id) ) || ( it.organizers?.any{ i -> i.id in ids } == true )
                }
            }

            (it["freeText"] as? String)?.toLowerCase(Locale.getDefault())?.removeDiacritics()?.let { text ->
                val matchesText: (String?) -> Boolean = { t -> t?.toLowerCase(Locale.getDefault())?.removeDiacritics()?.contains(text) == true }
                // The query and each field are lowercased and passed through removeDiacritics the
                // same way, and then matched as substrings. The query matches if it appears in the
                // title, the equipment name or any organizer's name; null fields never match.
                activities = activities.filter { a -> ( matchesText(a.title) || matchesText(a.equipment?.name) || ( a.organizers?.any { i -> matchesText(i.name) } == true ) ) }
            }
            (it["fromDate"] as? Date)?.let { date -> activities = activities.filter { a -> a.endDate?.let { end -> end >= date } ?: false }
            }
            (it["untilDate"] as? Date)?.let { date -> activities = activities.filter { a -> a.startDate?.let { start -> start.removeTime() <= date } ?: false }
            }
        }
        // The date filters keep activities whose endDate is on or after fromDate, and whose
        // startDate, with its time removed, is on or before untilDate. An activity missing the
        // needed date is dropped.
        adapter.data = activities
    }
}
