/*
 * Shows one equipment item, looked up by the "id" intent extra, as a header above a grid of all
 * its activities. Setup mirrors the activity detail screen: the header is added and the adapter
 * attached only once the grid has a measured, nonzero size. Tapping an activity opens its detail
 * screen.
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
import cat.ajsabadell.sincronitzats.models.Equipment
import cat.ajsabadell.sincronitzats.views.EquipmentHeaderView
import cat.ajsabadell.sincronitzats.views.HeaderGridView

class EquipmentActivity : BaseActivity() {
    lateinit var adapter: ActivitiesAdapter
    /**
     * Null when the controller has no equipment for the id.
     */
    var equipment: Equipment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equipment)
        // A missing extra falls back to id 0.
        equipment = CulturalAgendaController.getEquipment(intent.getIntExtra("id", 0))
        // Hidden for a null equipment as well as a null or empty URL.
        if (equipment?.detailUrlPath.isNullOrEmpty()) {
            findViewById<ImageButton>(R.id.shareButton).setVisibility(View.GONE)
        }
        val headerView = EquipmentHeaderView(this)
        adapter = ActivitiesAdapter(this)
        // No maxResults is set here, so the grid takes the full list from allActivities.
        adapter.data = equipment?.allActivities()
        // Two grid positions are subtracted per header, so with one header, position 2 maps to the
        // first activity. Null items are ignored.
        findViewById<HeaderGridView>(R.id.gridView).onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, l ->
            val activity = adapter.getItem(position - findViewById<HeaderGridView>(R.id.gridView).headerViewCount * 2)
            if (activity != null) {
                val intent = Intent(this@EquipmentActivity, ActivityActivity::class.java)
                intent.putExtra("id", activity.id)
                startActivity(intent)
            }
        }
        // Runs once: the listener unregisters itself on the first pass with nonzero width and
        // height, so the header is not added twice.
        findViewById<HeaderGridView>(R.id.gridView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val gridView = findViewById<HeaderGridView>(R.id.gridView)
                if ((gridView.measuredWidth > 0) && (gridView.measuredHeight > 0)) {
                    gridView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    headerView.containerView = findViewById<HeaderGridView>(R.id.gridView)
                    headerView.equipment = equipment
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
        // No URL means no share sheet, and the button is already hidden in that case.
        val url = equipment?.detailUrlPath ?: return
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, url)
        sendIntent.setType("text/plain")
        // The chooser is titled with the equipment name.
        startActivity(Intent.createChooser(sendIntent, equipment?.name))
    }
}
