/*
 * Runs the cultural agenda refresh under Robolectric against feeds that TestHost serves, with
 * Realm as the store. Each test starts with TestHost.start() and drives CulturalAgendaController
 * through its callbacks. It waits with TestHost.idleUntil until those callbacks have answered,
 * then reads back what was stored through the controller's getters or Realm. Some tests point a
 * Constants.Sources URL at a missing file to make one step fail. Others rewrite the served agenda
 * JSON with TestHost.serveAgenda, so the next call sees a different feed.
 */
package cat.ajsabadell.sincronitzats

import android.content.Context
import cat.ajsabadell.sincronitzats.controllers.CulturalAgendaController
import cat.ajsabadell.sincronitzats.helpers.CompletionCallback
import cat.ajsabadell.sincronitzats.helpers.Constants
import cat.ajsabadell.sincronitzats.models.Document
import cat.ajsabadell.sincronitzats.models.EquipmentType
import cat.ajsabadell.sincronitzats.models.FeedItem
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AgendaRefreshTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Top-level key of the served agenda JSON; the tests edit the "Activitat" array under it.
     */
    private val agenda = "Agenda cultural de Sabadell"

    @Before
    fun setUp() = TestHost.start()

    /** Runs one controller call and returns what its callback got. */
    private fun result(call: (CompletionCallback) -> Unit): Any? {
        // A null answer means success, so an empty list, not a null value, marks a callback that
        // has not answered yet. Only the first answer is returned.
        val results = mutableListOf<Any?>()
        call(CompletionCallback { results.add(it) })
        TestHost.idleUntil { results.isNotEmpty() }
        return results[0]
    }

    @Test
    fun chainImportsActivitiesThenEquipmentsAndEntitiesAndAnswersEveryQueuedCallback() {
        // Both calls start before either finishes, and the wait lasts until both callbacks have
        // answered. The expected value of two nulls means both were answered with success.
        val results = mutableListOf<Any?>()
        CulturalAgendaController.updateActivities(context) { results.add(it) }
        CulturalAgendaController.updateActivities(context) { results.add(it) }
        TestHost.idleUntil { results.size == 2 }
        assertEquals(listOf(null, null), results)

        // After the chained import, the activity links to its equipment, its categories and
        // organizers in feed order, and its two named documents.
        val cinema = CulturalAgendaController.getActivity(50103)!!
        assertEquals(1938, cinema.equipment?.id)
        assertEquals(listOf(40620, 4090), cinema.categories.map { it.id })
        assertEquals(listOf(30001, 178), cinema.organizers.map { it.id })
        assertEquals(listOf("Programa del cicle", "Fitxes de les pel·lícules"), cinema.documents.map { it.name })
        assertEquals(0, cinema.basicPrice)
        assertEquals("cine_and_image", cinema.categoryKey)
        val principal = CulturalAgendaController.getEquipment(6396)!!
        assertEquals(EquipmentType.EQUIPMENT.value, principal.type)
        assertNotNull(principal.phone)
        // Compares the venue's activities other than 50099, expecting 50102 before 50101.
        assertEquals(listOf(50102, 50101), principal.allActivities().map { it.id }.filter { it != 50099 })
        // Both organizers of the cinema activity are stored as equipments of type ENTITY.
        assertEquals(EquipmentType.ENTITY.value, CulturalAgendaController.getEquipment(178)!!.type)
        assertEquals(EquipmentType.ENTITY.value, CulturalAgendaController.getEquipment(30001)!!.type)
        // The default call returns five of the six stored activities; passing false returns all
        // six.
        assertEquals(5, CulturalAgendaController.getActivities().size)
        assertEquals(6, CulturalAgendaController.getActivities(false).size)
    }

    @Test
    fun laterFeedRemovesDroppedActivitiesAndReplacesDocuments() {
        assertNull(result { CulturalAgendaController.updateActivities(context, it) })
        // Removing index 0 drops the concert, 50101, from the next served feed.
        TestHost.serveAgenda { it.getJSONObject(agenda).getJSONArray("Activitat").remove(0) }
        assertNull(result { CulturalAgendaController.updateActivities(context, it) })

        assertNull(CulturalAgendaController.getActivity(50101))
        assertEquals(2, CulturalAgendaController.getActivity(50103)!!.documents.size)
        // The Realm-wide count of 2 equals the cinema's own two documents, so no copies from the
        // first import remain.
        assertEquals(2, Realm.getDefaultInstance().where(Document::class.java).findAll().size)
    }

    @Test
    fun updateIfNeededImportsOnlyANewerFeed() {
        // A newer stamp whose refresh fails is tried again on the next check.
        Constants.Sources.culturalEquipmentsUrlPath = TestHost.server.url("missing.json")
        // Only the first member is checked: false, because the equipments step could not fetch its
        // file.
        assertEquals(false, (result { CulturalAgendaController.updateCulturalAgendaIfNeeded(context, it) } as Pair<*, *>).first)
        Constants.Sources.culturalEquipmentsUrlPath = TestHost.server.url("Equipamentsculturals.json")
        assertEquals(Pair(true, null), result { CulturalAgendaController.updateCulturalAgendaIfNeeded(context, it) })
        // Empties the stored activities so that a skipped import shows up as an empty list below.
        Realm.getDefaultInstance().delete(cat.ajsabadell.sincronitzats.models.Activity::class.java)
        // Same stamp as the stored one: nothing is imported.
        assertEquals(Pair(true, 0), result { CulturalAgendaController.updateCulturalAgendaIfNeeded(context, it) })
        assertTrue(CulturalAgendaController.getActivities(false).isEmpty())

        // An empty activity list changes the served feed, so this check imports again and answers
        // with true and null.
        TestHost.serveAgenda { it.getJSONObject(agenda).put("Activitat", org.json.JSONArray()) }
        assertEquals(Pair(true, null), result { CulturalAgendaController.updateCulturalAgendaIfNeeded(context, it) })

        Constants.Sources.activitiesUrlPath = TestHost.server.url("missing.json")
        // With the activities URL missing, the answer is false paired with 0.
        assertEquals(Pair(false, 0), result { CulturalAgendaController.updateCulturalAgendaIfNeeded(context, it) })
    }

    @Test
    fun failingStepAnswersEveryQueuedCallbackAndFreesTheNextRefresh() {
        // The equipments step fails for both callers queued while the refresh runs. Each gets a
        // non-null answer.
        Constants.Sources.culturalEquipmentsUrlPath = TestHost.server.url("missing.json")
        val results = mutableListOf<Any?>()
        CulturalAgendaController.updateActivities(context) { results.add(it) }
        CulturalAgendaController.updateActivities(context) { results.add(it) }
        TestHost.idleUntil { results.size == 2 }
        results.forEach { assertNotNull(it) }

        Constants.Sources.culturalEquipmentsUrlPath = TestHost.server.url("Equipamentsculturals.json")
        // After the URL is restored, a new call imports and answers null, so the failed run did
        // not block later refreshes.
        assertNull(result { CulturalAgendaController.updateActivities(context, it) })
    }

    @Test
    fun loadFeaturedReplacesStoredItemsAndIsNotRepeatedAfterTheDailyHour() {
        val realm = Realm.getDefaultInstance()
        // A stale item stored beforehand must be gone after loadFeatured, which keeps only the
        // feed's three items in feed order.
        realm.insertOrUpdate(FeedItem(title = "old"))
        assertNull(result { CulturalAgendaController.loadFeatured(context, it) })
        val featured = CulturalAgendaController.getFeatured()
        assertEquals(listOf("Arriba la Fira de Nadal", "Nova temporada al Teatre Principal", "Les biblioteques amplien l'horari per Nadal"), featured.map { it.title })
        val item = featured[1]
        assertEquals("https://www.sabadell.example/noticies/temporada-principal", item.link)
        assertEquals("https://www.sabadell.example/images/temporada-principal.jpg", item.firstPhotoUrl)
        assertEquals("<p>Teatre, dansa i música fins al juny.</p>", item.htmlBody)
        // The publication date, parsed from the feed, compared in epoch milliseconds.
        assertEquals(1797323400000L, item.pubDate?.time)

        realm.delete(FeedItem::class.java)
        // Sets the stored last update to 01:01 today; commit() writes it before the next call
        // reads it.
        val afterDailyHour = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 1); set(Calendar.MINUTE, 1) }.timeInMillis
        context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE).edit().putLong("featuredLastUpdate", afterDailyHour).commit()
        // The check answers false and loads nothing, so the feed list deleted above stays empty.
        assertEquals(Pair(false, null), result { CulturalAgendaController.loadFeaturedIfNeeded(context, it) })
        assertTrue(CulturalAgendaController.getFeatured().isEmpty())
    }
}
