/*
 * Shows one cultural agenda activity as a header above a grid of up to six related activities. The
 * activity is looked up by the integer "id" intent extra. onCreate builds the header and adapter,
 * then waits for the first layout pass with a nonzero grid size before adding the header and
 * attaching the adapter. The header calls back through the delegate methods to open equipment,
 * categories or links, or to toggle a favorite. Tapping a grid item opens another instance of this
 * screen for that activity.
 */
package cat.ajsabadell.sincronitzats.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ImageButton
import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.adapters.ActivitiesAdapter
import cat.ajsabadell.sincronitzats.controllers.CulturalAgendaController
import cat.ajsabadell.sincronitzats.helpers.extensions.open
import cat.ajsabadell.sincronitzats.models.Activity
import cat.ajsabadell.sincronitzats.models.Category
import cat.ajsabadell.sincronitzats.models.Equipment
import cat.ajsabadell.sincronitzats.views.ActivityDelegate
import cat.ajsabadell.sincronitzats.views.ActivityHeaderView
import cat.ajsabadell.sincronitzats.views.HeaderGridView

class ActivityActivity : BaseActivity(), ActivityDelegate {
    lateinit var adapter: ActivitiesAdapter
    /**
     * Null when the controller finds no activity for the id, so every use goes through safe calls.
     */
    var activity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activity)
        // A missing extra falls back to id 0.
        activity = CulturalAgendaController.getActivity(intent.getIntExtra("id", 0))
        // Covers both a null activity and a null or empty URL. With the button hidden, share is
        // only reachable when there is something to send.
        if (activity?.detailUrlPath.isNullOrEmpty()) {
            findViewById<ImageButton>(R.id.shareButton).setVisibility(View.GONE)
        }
        val headerView = ActivityHeaderView(this)
        headerView.delegate = this
        adapter = ActivitiesAdapter(this)
        // Caps the related grid at six entries.
        adapter.maxResults = 6
        adapter.data = activity?.related
        // Grid positions include header slots. The code subtracts two positions per header, so
        // with one header a tap at position 2 maps to related item 0. A null item is ignored.
        findViewById<HeaderGridView>(R.id.gridView).onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val activity = adapter.getItem(position - findViewById<HeaderGridView>(R.id.gridView).headerViewCount * 2)
                if (activity != null) {
                    val intent = Intent(this@ActivityActivity, ActivityActivity::class.java)
                    intent.putExtra("id", activity.id)
                    startActivity(intent)
                }
            }
        // Header setup waits until the grid has been measured with a nonzero width and height. The
        // listener removes itself on that pass, so the header is added only once. The adapter is
        // attached only after the header, so items never show without it.
        findViewById<HeaderGridView>(R.id.gridView).viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val gridView = findViewById<HeaderGridView>(R.id.gridView)
                if (gridView.measuredWidth > 0 && gridView.measuredHeight > 0) {
                    gridView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    headerView.containerView = findViewById<HeaderGridView>(R.id.gridView)
                    headerView.activity = activity
                    findViewById<HeaderGridView>(R.id.gridView).addHeaderView(headerView, null, false)
                    findViewById<HeaderGridView>(R.id.gridView).adapter = adapter
                }
            }
        })
    }

    fun goBack(view: View) {
        finish()
    }

    fun share(view: View) {
        // Returns without doing anything when there is no URL.
        val url = activity?.detailUrlPath ?: return
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, url)
        sendIntent.setType("text/plain")
        // The chooser is titled with the activity's title.
        startActivity(Intent.createChooser(sendIntent, activity?.title))
    }

    override fun showEquipment(equipment: Equipment) {
        val intent = Intent(this, EquipmentActivity::class.java)
        intent.putExtra("id", equipment.id)
        startActivity(intent)
    }

    override fun showOrganizer(organizer: Equipment) {
    }

    override fun openTicketSalesUrlPath(urlPath: String) {
        open(urlPath, true)
    }

    override fun openDocumentUrlPath(urlPath: String) {
        open(urlPath, true)
    }

    override fun toggleFavorite(activity: Activity) {
        // Favorite state is kept by the controller, and this screen does not reload anything after
        // the toggle.
        CulturalAgendaController.toggleFavorite(activity)
    }

    override fun showCategory(category: Category) {
        val intent = Intent(this, SearchResultsActivity::class.java)
        // The filters travel as a HashMap, which is Serializable. The search screen receives a map
        // from "categoryIds" to an array holding just this category's id.
        intent.putExtra("filters", HashMap(mapOf("categoryIds" to intArrayOf(category.id))))
        startActivity(intent)
    }
}
