/*
 * Lists the activities marked as favorite in a grid with no header. The list is reloaded on each
 * resume, so favorites toggled on a detail screen show up on return. Tapping an item opens its
 * detail screen.
 */
package cat.ajsabadell.sincronitzats.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.adapters.ActivitiesAdapter
import cat.ajsabadell.sincronitzats.controllers.CulturalAgendaController
import cat.ajsabadell.sincronitzats.views.HeaderGridView

class FavoritesActivity : AppCompatActivity() {
    private lateinit var adapter: ActivitiesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
        adapter = ActivitiesAdapter(this)
        // The adapter is given the empty view to use when no favorites remain.
        adapter.emptyView = findViewById<TextView>(R.id.emptyView)
        findViewById<HeaderGridView>(R.id.gridView).adapter = adapter
        // With no header, the tapped position is used directly as the adapter index.
        findViewById<HeaderGridView>(R.id.gridView).onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val activity = adapter.getItem(position)
                if (activity != null) {
                    val intent = Intent(this@FavoritesActivity, ActivityActivity::class.java)
                    intent.putExtra("id", activity.id)
                    startActivity(intent)
                }
            }
    }

    /**
     * Reloading here rather than in onCreate picks up favorite changes made while this screen was
     * in the background.
     */
    override fun onResume() {
        super.onResume()
        loadFilteredActivities()
    }

    fun goBack(view: View) {
        finish()
    }

    private fun loadFilteredActivities() {
        // Filters the controller's full activity list each time instead of keeping a separate
        // favorites store.
        adapter.data = CulturalAgendaController.getActivities().filter {
           it.favorite
        }
    }
}
