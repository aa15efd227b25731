/*
 * Runs Home under Robolectric. The tests cover My Agenda filtering by the saved category settings
 * and the tab buttons in the grid's header. They also cover the empty view, the featured carousel,
 * pull to refresh, and the buttons and cells that open other screens. Tests change what is served
 * through TestHost and Constants.Sources, then relaunch, resume or refresh Home to see the effect.
 */
package cat.ajsabadell.sincronitzats

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cat.ajsabadell.sincronitzats.activities.*
import cat.ajsabadell.sincronitzats.controllers.UserController
import cat.ajsabadell.sincronitzats.helpers.Constants
import cat.ajsabadell.sincronitzats.views.HeaderGridView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Home's full listing, in the order Home shows it.
     */
    private val all = listOf("Cinema en família: cicle de diumenge", "La casa de Bernarda Alba", "Exposició: Paisatges del Ripoll",
        "Concert de Nadal de l'Orquestra Simfònica del Vallès", "Taller familiar: fem titelles")

    @Before fun start() = TestHost.start()

    /**
     * The tab buttons sit in the grid's header, so they are looked up inside the grid rather than
     * the activity.
     */
    private fun HomeActivity.tab(id: Int) = findViewById<HeaderGridView>(R.id.gridView).findViewById<Button>(id).performClick()

    @Test fun myAgendaFollowsSettingsAndTabsSwitch() {
        val home = TestHost.launchApp()
        assertEquals(all, home.listed())
        home.tapButton(R.string.settings)
        val settings = home.opened(UserSettingsActivity::class.java)
        // Clicks every switch except music and cinema. After saving, My Agenda keeps only the
        // cinema and concert activities.
        settings.switches().filter { it.tag != "music" && it.tag != "cine_and_image" }.forEach { it.performClick() }
        settings.tapButton(R.string.save)
        resume(home)
        assertEquals(listOf(all[0], all[3]), home.listed())
        home.tab(R.id.showAllButton)
        assertEquals(all, home.listed())
        home.tab(R.id.showMyAgendaButton)
        assertEquals(listOf(all[0], all[3]), home.listed())
    }

    @Test fun emptyViewShowsWhenTheListIsEmpty() {
        // Keeps only a topic that no served activity belongs to, so My Agenda starts empty while
        // the All tab does not.
        UserController.topics(RuntimeEnvironment.getApplication(), "science_and_technology")
        val home = TestHost.launchApp()
        val empty = home.findViewById<View>(R.id.emptyView)
        assertEquals(listOf<String>(), home.listed())
        assertEquals(View.VISIBLE, empty.visibility)
        home.tab(R.id.showAllButton)
        assertEquals(View.GONE, empty.visibility)
    }

    /** Serves the featured feed with its last item only and points the app at it. */
    private fun serveLastFeaturedItemOnly() {
        val feed = javaClass.getResource("/opendata/featured.xml")!!.readText()
        // The greedy (?s) match spans from the first <item> to the last boundary between items.
        // With items A, B and C, only "<item>C…</item>" remains.
        TestHost.server.serve("featured2.xml", feed.replace(Regex("(?s)<item>.*</item>\\s*<item>"), "<item>"))
        Constants.Sources.featuredFeed = TestHost.server.url("featured2.xml")
    }

    @Test fun featuredCarouselShowsFeedAndOpensLink() {
        val home = TestHost.launchApp()
        val rv = home.findViewById<RecyclerView>(R.id.recyclerView)
        TestHost.idleUntil { rv.childCount > 1 }
        val cell = rv.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Nova temporada al Teatre Principal", cell.findViewById<TextView>(R.id.titleTextView).text)
        // A later start on a new feed opens a second Home; the first one's cells still open its own items.
        serveLastFeaturedItemOnly()
        // A last update of 0 makes the next launch reload the featured feed.
        home.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE).edit().putLong("featuredLastUpdate", 0).commit()
        TestHost.launchApp()
        // The first Home's cell still opens its own item's link, although the store now holds only
        // the last feed item.
        cell.performClick()
        val open = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://www.sabadell.example/noticies/temporada-principal", open.dataString)
    }

    /** What the layout does at the end of a pull: shows the spinner and calls its listener. */
    private fun pull(srl: SwipeRefreshLayout) {
        srl.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waits until Home has stopped the spinner, which marks the refresh as finished.
        TestHost.idleUntil { !srl.isRefreshing }
    }

    @Test fun pullToRefreshUpdatesListsAndStopsSpinner() {
        val home = TestHost.launchApp()
        val srl = home.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // A failing refresh first (it also lets Home's own start-up check come back before the next one).
        Constants.Sources.activitiesUrlPath = TestHost.server.url("missing.json")
        pull(srl)
        assertEquals(all, home.listed())
        // Drops the concert, all[3], so the next refresh removes it from the list.
        TestHost.serveAgenda { it.getJSONObject("Agenda cultural de Sabadell").getJSONArray("Activitat").remove(0) } // the concert
        serveLastFeaturedItemOnly()
        pull(srl)
        assertEquals(all - all[3], home.listed())
        // The carousel shows the one remaining featured item.
        assertEquals(1, home.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test fun buttonsAndCellsOpenTheirScreens() {
        val home = TestHost.launchApp()
        home.tapButton(R.string.search); home.opened(SearchActivity::class.java)
        home.tapButton(R.string.favorites); home.opened(FavoritesActivity::class.java)
        home.tapButton(R.string.settings); home.opened(UserSettingsActivity::class.java)
        val grid = home.findViewById<HeaderGridView>(R.id.gridView)
        // Position 3 is the second item after Home's two header cells, activity 50102.
        grid.performItemClick(null, 3, 3)
        assertEquals(50102, home.opened(ActivityActivity::class.java).intent.getIntExtra("id", 0))
    }
}
