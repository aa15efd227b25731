package cat.ajsabadell.sincronitzats

import androidx.recyclerview.widget.RecyclerView
import cat.ajsabadell.sincronitzats.adapters.FeaturesAdapter
import cat.ajsabadell.sincronitzats.models.Activity
import cat.ajsabadell.sincronitzats.views.HeaderGridView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: runs the app from its launcher activity against the stand-in
 * open-data server, then prints what the Home screen lists.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        TestHost.start()
        val home = TestHost.launchApp()
        val grid = home.findViewById<HeaderGridView>(R.id.gridView)
        val activities = (grid.headerViewCount * 2 until grid.adapter.count).mapNotNull { grid.adapter.getItem(it) as? Activity }
        println("Home - ${home.getString(R.string.my_agenda)} (${activities.size}):")
        activities.forEach { println("  ${it.fullDate(false)} | ${it.title} | ${it.equipment?.name}") }
        val featured = (home.findViewById<RecyclerView>(R.id.recyclerView).adapter as FeaturesAdapter).data.orEmpty()
        println("Home - featured (${featured.size}):")
        featured.forEach { println("  ${it.title} | ${it.link}") }
    }
}
