package cat.ajsabadell.sincronitzats

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.test.platform.app.InstrumentationRegistry
import cat.ajsabadell.sincronitzats.activities.HomeActivity
import cat.ajsabadell.sincronitzats.helpers.Constants
import cat.ajsabadell.sincronitzats.models.Activity as AgendaActivity
import cat.ajsabadell.sincronitzats.models.Category
import cat.ajsabadell.sincronitzats.models.Document
import cat.ajsabadell.sincronitzats.models.Equipment
import cat.ajsabadell.sincronitzats.models.FeedItem
import cat.ajsabadell.sincronitzats.views.HeaderGridView
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.PicassoProvider
import io.realm.Realm
import opendata.OpenDataServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The activities a screen's grid lists below its header rows. */
fun Activity.gridActivities(): List<AgendaActivity> = findViewById<HeaderGridView>(R.id.gridView).let { grid ->
    (grid.headerViewCount * 2 until grid.adapter.count).map { grid.adapter.getItem(it) as AgendaActivity }
}

/** Taps the button whose text or description is the string res on a screen. */
fun Activity.tapButton(desc: Int) {
    val found = ArrayList<View>()
    window.decorView.findViewsWithText(found, getString(desc), View.FIND_VIEWS_WITH_TEXT or View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
    found.single().performClick()
}

/** Ids of the activities the grid lists below its header rows. */
fun Activity.items(): List<Int> = gridActivities().map { it.id }

/** Titles the grid lists below its header row. */
fun Activity.listed(): List<String?> = gridActivities().map { it.title }

fun <T : Activity> Activity.opened(c: Class<T>): T {
    val next = shadowOf(this).nextStartedActivity
    assertEquals(c.name, next.component?.className)
    return Robolectric.buildActivity(c, next).setup().get()
}

fun Activity.switches(): List<SwitchCompat> = findViewById<ViewGroup>(R.id.categoriesLinearLayout).run { (0 until childCount).mapNotNull { getChildAt(it) as? SwitchCompat } }

fun resume(a: Activity) = InstrumentationRegistry.getInstrumentation().callActivityOnResume(a)

/**
 * Does the host's part for the app under Robolectric (what Android does on a device), with the
 * app pointed at the stand-in open-data server on this machine.
 */
object TestHost {
    val server by lazy { OpenDataServer() }

    /** Points the app at the stand-in server, installs Picasso's provider and empties the store. */
    fun start() {
        Constants.Sources.activitiesUrlPath = server.url("agendacultural.json")
        Constants.Sources.culturalEquipmentsUrlPath = server.url("Equipamentsculturals.json")
        Constants.Sources.culturalEntitiesUrlPath = server.url("Entitatsculturals.json")
        Constants.Sources.featuredFeed = server.url("featured.xml")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "cat.ajsabadell.sincronitzats.com.squareup.picasso")
        val realm = Realm.getDefaultInstance()
        listOf(AgendaActivity::class.java, Category::class.java, Document::class.java, Equipment::class.java, FeedItem::class.java).forEach { realm.delete(it) }
        FirebaseMessaging.getInstance().subscribedTopics.clear()
        FirebaseMessaging.getInstance().failure = null
    }

    /** Serves the sample agenda as edit leaves it and points the app at it. */
    fun serveAgenda(edit: (JSONObject) -> Unit) {
        val json = JSONObject(javaClass.getResource("/opendata/agendacultural.json")!!.readText())
        edit(json)
        server.serve("agenda-edited.json", json.toString())
        Constants.Sources.activitiesUrlPath = server.url("agenda-edited.json")
    }

    /** Runs the main looper (and its clock) until done() holds. */
    fun idleUntil(seconds: Int = 30, done: () -> Boolean) {
        val end = System.nanoTime() + seconds * 1_000_000_000L
        while (!done()) {
            check(System.nanoTime() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Launches the launcher activity as a device would, lets it finish and opens what it starts. */
    fun launchApp(): HomeActivity {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        idleUntil { splash.isFinishing }
        val next: Intent = shadowOf(splash).nextStartedActivity
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        idleUntil { home.findViewById<android.view.View>(R.id.recyclerView)?.let { (it as androidx.recyclerview.widget.RecyclerView).adapter != null } == true }
        return home
    }
}
