package cat.ajsabadell.sincronitzats

import androidx.recyclerview.widget.RecyclerView
import cat.ajsabadell.sincronitzats.adapters.FeaturesAdapter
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
        val activities = home.gridActivities()
        println("Home - ${home.getString(R.string.my_agenda)} (${activities.size}):")
        activities.forEach { println("  ${it.fullDate(false)} | ${it.title} | ${it.equipment?.name}") }
        val featured = (home.findViewById<RecyclerView>(R.id.recyclerView).adapter as FeaturesAdapter).data.orEmpty()
        println("Home - featured (${featured.size}):")
        featured.forEach { println("  ${it.title} | ${it.link}") }
    }
}
