/*
 * Runs the home screen: a grid of cultural agenda activities, with a header whose horizontal list
 * shows featured items. Activities come from CulturalAgendaController. They are narrowed to the
 * categories matching the user's comma-separated topics. Then either the full or the narrowed list
 * is pushed into the grid adapter, depending on showAllActivities, which the header toggles
 * through HomeDelegate. Whenever activities changes, filterData must run before reloadData, or the
 * grid would show a stale filtered list. onResume refreshes stale data and re-filters if the
 * topics changed, and swipe-to-refresh forces an activities update followed by a featured reload.
 */
package cat.ajsabadell.sincronitzats.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.adapters.ActivitiesAdapter
import cat.ajsabadell.sincronitzats.adapters.FeaturesAdapter
import cat.ajsabadell.sincronitzats.controllers.CulturalAgendaController
import cat.ajsabadell.sincronitzats.controllers.UserController
import cat.ajsabadell.sincronitzats.helpers.CompletionCallback
import cat.ajsabadell.sincronitzats.helpers.Constants
import cat.ajsabadell.sincronitzats.helpers.extensions.open
import cat.ajsabadell.sincronitzats.helpers.extensions.toDp
import cat.ajsabadell.sincronitzats.models.Activity
import cat.ajsabadell.sincronitzats.views.HeaderGridView
import cat.ajsabadell.sincronitzats.views.HomeDelegate
import cat.ajsabadell.sincronitzats.views.HomeHeaderView

class HomeActivity : BaseActivity(), HomeDelegate {

    private lateinit var headerView: HomeHeaderView
    private lateinit var featuresAdapter: FeaturesAdapter
    private lateinit var activitiesAdapter: ActivitiesAdapter

    /**
     * Picks which list reloadData shows; false means the user's filtered agenda, so the screen
     * starts filtered.
     */
    var showAllActivities = false
    /**
     * Snapshot of the topics string, compared in onResume to detect changes made in user settings.
     */
    private lateinit var userTopics: String
    /**
     * Set true while reloadActivities runs and cleared on both its success and error paths.
     */
    private var updatingData = false

    private var activities: List<Activity>? = null
    /**
     * Null until activities is loaded and filtered; otherwise the subset of activities sharing at
     * least one category id with the user's topics.
     */
    private var filteredActivities: List<Activity>? = null // Usuari segons els seus intereessos

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home)

        featuresAdapter = FeaturesAdapter()

        headerView = HomeHeaderView(this)
        headerView.delegate = this
        findViewById<HeaderGridView>(R.id.gridView).addHeaderView(headerView)


        // Load user data
        userTopics = UserController.topics(this)

        activitiesAdapter = ActivitiesAdapter(this)
        activitiesAdapter.emptyView = findViewById<TextView>(R.id.emptyView)
        findViewById<HeaderGridView>(R.id.gridView).adapter = activitiesAdapter


        // Initial fill from whatever the controller already holds; onResume may replace it after
        // an update.
        activities = CulturalAgendaController.getActivities()
        filterData()
        reloadData()

        findViewById<HeaderGridView>(R.id.gridView).run {
            viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Width is zero before the first layout pass, so the code waits for a real
                    // size and then removes the listener so it runs once.
                    if (measuredWidth > 0 && measuredHeight > 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // Fits one card per 250 dp; the pixel width is then split into items +
                        // 0.25 cells. For example, 360 dp gives 1 item and cellWidth = width /
                        // 1.25, so one card takes 80% of the row and part of the next card shows.
                        var items = findViewById<HeaderGridView>(R.id.gridView).width.toDp() / 250
                        // Below 250 dp the division gives 0, which would make each card four times
                        // the grid width.
                        items = Math.max(items, 1)
                        featuresAdapter.cellWidth = (width / (items + 0.25)).toInt()

                        headerView.findViewById<RecyclerView>(R.id.recyclerView).adapter = featuresAdapter
                        featuresAdapter.data = CulturalAgendaController.getFeatured()
                        featuresAdapter.setOnItemClickListener (object: FeaturesAdapter.ClickListener {
                            override fun onItemClick(position: Int) {
                                featuresAdapter.data?.let { data ->
                                    if (position < data.size) {
                                        data.get(position).run {
                                            // Featured items without a link do nothing on click.
                                            link?.let {open(it, true)}
                                        }
                                    }
                                }
                            }
                        })
                    }
                }
            })
        }



        // Swipe to reload
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            reloadActivities()
        }

        findViewById<HeaderGridView>(R.id.gridView).setOnItemClickListener { _, _, i, _ ->
            activitiesAdapter.getItem(i - (findViewById<HeaderGridView>(R.id.gridView).headerViewCount*2))?.let {item ->
                val intent = Intent(this@HomeActivity, ActivityActivity::class.java)
                intent.putExtra("id", item.id)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()


        // Recarregar dades
        CulturalAgendaController.updateCulturalAgendaIfNeeded(this) {
            // The callback payload is untyped; only a Pair whose first value is true triggers a
            // reload, and anything else is ignored.
            if ((it as? Pair<Boolean, Exception?>)?.first == true) {
                activities = CulturalAgendaController.getActivities()
                filterData()
                reloadData()
            }
        }

        CulturalAgendaController.loadFeaturedIfNeeded(this) {
            if ((it as? Pair<Boolean, Exception?>)?.first == true) {
                featuresAdapter.data = CulturalAgendaController.getFeatured()
            }
        }

        // Si s'ha modificat la configuració de l'usuari, recarreguem i filtrem les activitats
        if (this.userTopics != UserController.topics(this)) {
            this.userTopics = UserController.topics(this)
            filterData()

            if (!showAllActivities) {
                reloadData()
            }
        }
    }


    fun goToUserConfig(view: View) {
        startActivity(Intent(this@HomeActivity, UserSettingsActivity::class.java))
    }
    fun goToFavorites(view: View) {
        startActivity(Intent(this@HomeActivity, FavoritesActivity::class.java))
    }
    fun goToSearch(view: View) {
        startActivity(Intent(this@HomeActivity, SearchActivity::class.java))
    }


    /*
        FILTRATGE
     */
    private fun filterData() {
        // Topics missing from the categories map add no ids. With no ids, every activity is
        // filtered out.
        var topicCategories = userTopics.split(",")
        var topicCategoriesIds  = mutableListOf<Int>()
        for (topic in topicCategories) {
            // Agenda Cultural
            var cat = Constants.CulturalAgenda.categories[topic]
            if (cat != null) {
                // The second element holds the numeric category ids for that topic.
                topicCategoriesIds.addAll(cat.second.toList())
            }
        }

        // An activity with no categories never matches.
        filteredActivities = activities?.filter { activity ->
            activity.categories.map { it.id }.any {
                it in topicCategoriesIds
            }
        }
    }

    internal fun reloadData() {
        // A null list leaves the adapter's current data untouched.
        var activityListSelected = if (showAllActivities) activities else filteredActivities
        activityListSelected?.let {
            activitiesAdapter.data = it
        }
    }



    private fun reloadActivities() {
        updatingData = true

        // Activities are updated first, then featured items. A failed featured load still
        // refreshes the grid and stops the spinner.
        CulturalAgendaController.updateActivities(this) { ex ->
            if (ex == null) {
                activities = CulturalAgendaController.getActivities()
                filterData()
                CulturalAgendaController.loadFeatured(this) {
                    if (it == null) {
                        featuresAdapter.data = CulturalAgendaController.getFeatured()
                    }
                    reloadData()
                    updatingData = false
                    if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    }
                }

            } else {
                // On failure the old data stays on screen; only the refresh indicator is stopped.
                updatingData = false
                if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
            }

        }
    }

    /**
     * Called from the header through HomeDelegate to switch between the full and the filtered
     * list.
     */
    override fun showAll() {
        showAllActivities = true
        reloadData()
    }

    override fun showMyAgenda() {
        showAllActivities = false
        reloadData()
    }

}
