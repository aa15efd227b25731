/*
 * Drives the activity and equipment detail screens through the UI under Robolectric. Each test
 * launches Home or a detail screen, taps grid cells and buttons, and follows the intents each
 * screen starts. It checks header texts, visibility, related lists and target URLs against the
 * served agenda. The top-level helpers are shared by both test classes. next() and openFromHome()
 * return a screen only once its HeaderGridView holds a header. tapItem turns an item index into a
 * grid position by skipping the header cells of a two-column grid.
 */
package cat.ajsabadell.sincronitzats

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import cat.ajsabadell.sincronitzats.activities.ActivityActivity
import cat.ajsabadell.sincronitzats.activities.EquipmentActivity
import cat.ajsabadell.sincronitzats.activities.SearchResultsActivity
import cat.ajsabadell.sincronitzats.controllers.CulturalAgendaController
import cat.ajsabadell.sincronitzats.helpers.Constants
import cat.ajsabadell.sincronitzats.helpers.extensions.toCurrency
import cat.ajsabadell.sincronitzats.views.HeaderGridView
import co.lujun.androidtagview.TagContainerLayout
import com.karumi.dexter.DexterActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens what [from] started last, and lets its grid get its header. */
private fun <T : Activity> next(from: Activity, screen: Class<T>): T {
    val opened = from.opened(screen)
    // Waits until the grid holds a header, because tapItem's offset and the header view lookups
    // depend on it being there.
    TestHost.idleUntil { opened.findViewById<HeaderGridView>(R.id.gridView).headerViewCount > 0 }
    return opened
}

/** Launches the app and taps the activity with this id on Home. */
private fun openFromHome(id: Int): ActivityActivity {
    val home = TestHost.launchApp()
    // The index of the id in Home's list, as items() reports it, is turned into a grid position by
    // tapItem.
    home.tapItem(home.items().indexOf(id))
    return next(home, ActivityActivity::class.java)
}

private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
/**
 * Only VISIBLE counts as shown, so both GONE and INVISIBLE read as hidden.
 */
private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
/**
 * Casts every child to TextView, so it expects the container to hold only text rows.
 */
private fun Activity.texts(id: Int) = findViewById<ViewGroup>(id).let { g -> (0 until g.childCount).map { (g.getChildAt(it) as TextView).text.toString() } }
/**
 * Assumes two columns, so each header takes two cells. With one header, item index 0 is grid
 * position 2.
 */
private fun Activity.tapItem(index: Int) = findViewById<HeaderGridView>(R.id.gridView).let { it.performItemClick(null, it.headerViewCount * 2 + index, 0) }
/**
 * Returns the next intent the activity started and removes it from the shadow's queue, or null if
 * the click started nothing.
 */
private fun Activity.tap(id: Int): Intent? = findViewById<View>(id).performClick().let { shadowOf(this).nextStartedActivity }

@RunWith(RobolectricTestRunner::class)
class ActivityDetailTest {
    @Before
    fun setUp() = TestHost.start()

    @Test
    fun headerShowsTheActivityAndHidesItsEmptyParts() {
        val detail = openFromHome(50103)
        val cinema = detail.activity!!
        assertEquals(cinema.title, detail.text(R.id.titleTextView2))
        assertEquals(cinema.lead, detail.text(R.id.leadTextView))
        assertEquals(cinema.fullDate(true), detail.text(R.id.scheduleTextView2))
        assertEquals(cinema.body, detail.text(R.id.bodyTextView))
        assertEquals(detail.getString(R.string.free_activity), detail.text(R.id.priceTextView))
        // The cinema has no image of its own, so its path starts with the image configured for its
        // category key.
        assertTrue(cinema.parsedImagePath(detail)!!.startsWith(Constants.Images.categories["cine_and_image"]!!))
        assertEquals(listOf("La Sala", "Carrer de Sant Joan, 47"), listOf(detail.text(R.id.equipmentTextView), detail.text(R.id.equipmentAddressTextView)))
        assertEquals(listOf("Cinema", "Familiar"), detail.findViewById<TagContainerLayout>(R.id.categoriesTagView2).tags)
        assertEquals(listOf("+ Programa del cicle", "+ Fitxes de les pel·lícules"), detail.texts(R.id.documentsLayout))
        assertEquals(listOf("Cineclub Sabadell", "Joventut de la Faràndula"), detail.texts(R.id.organizersLayout))
        // The free cinema activity shows neither the ticket button nor the second photo.
        assertEquals(listOf(false, false), listOf(detail.shown(R.id.ticketSalesButton), detail.shown(R.id.secondPhotoImageView)))

        // Unknown price, own image, no documents, organizers nor related activities.
        val exhibition = openFromHome(50104)
        assertEquals("http://127.0.0.1/img/paisatges-ripoll.jpg", exhibition.activity!!.parsedImagePath(exhibition))
        // Price hidden when it is unknown, second photo shown, and documents, organizers and
        // related activities hidden.
        assertEquals(listOf(false, true, false, false, false), listOf(R.id.priceTextView, R.id.secondPhotoImageView, R.id.documentsWrapperLayout,
            R.id.organizersWrapperLayout, R.id.relatedActivitiesLayout).map { exhibition.shown(it) })
        // A paid activity shows its price formatted by toCurrency.
        assertEquals(25.toCurrency(), openFromHome(50101).text(R.id.priceTextView))
    }

    @Test
    fun relatedActivitiesShareGroupOrVenueAreNotEndedAreAtMostSixAndOpenTheirDetail() {
        // Seven more activities at the concert's venue, and a cinema one at the museum.
        val day = SimpleDateFormat("dd/MM/yyyy").format(Date(System.currentTimeMillis() + 400L * 86_400_000))
        TestHost.serveAgenda { json ->
            val list = json.getJSONObject("Agenda cultural de Sabadell").getJSONArray("Activitat")
            (1..8).forEach { list.put(JSONObject("""{"id": "6000$it", "titol": "Extra $it", "datainici": "$day", "datafinal": "$day",
                "ubicacio": {"id": "${if (it < 8) 6396 else 135}"}, "categories": {"categoria": [{"id": "${if (it < 8) 49999 else 40621}", "titol": "C"}]}}""")) }
        }

        val cinema = openFromHome(50103)
        // Compared as a set, so this check does not fix the order of the cinema's related items.
        assertEquals(setOf(60008, 50105), cinema.items().toSet())
        cinema.tapItem(cinema.items().indexOf(50105))
        assertEquals(50105, next(cinema, ActivityActivity::class.java).activity!!.id)

        // Not the ended jazz night of the same group and venue, nor itself; six at most, by date.
        assertEquals(listOf(50102, 60001, 60002, 60003, 60004, 60005), openFromHome(50101).items())
    }

    @Test
    fun favouriteButtonTogglesTheStoredFlagAndItsIcon() {
        val detail = openFromHome(50101)
        val button = detail.findViewById<ImageButton>(R.id.favoriteButton)
        button.performClick()
        assertEquals(true, CulturalAgendaController.getActivity(50101)!!.favorite)
        // The shadow records which drawable resource the icon was created from, which shows which
        // icon is displayed.
        assertEquals(R.drawable.fav_icon_selected, shadowOf(button.drawable).createdFromResId)
        button.performClick()
        assertEquals(false, CulturalAgendaController.getActivity(50101)!!.favorite)
        assertEquals(R.drawable.fav_icon, shadowOf(button.drawable).createdFromResId)
    }

    @Test
    fun shareTicketsAndDocumentsOpenTheirUrls() {
        val concert = openFromHome(50101)
        // The share button starts a chooser, and the actual ACTION_SEND intent is carried in the
        // chooser's EXTRA_INTENT.
        val share = concert.tap(R.id.shareButton)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "https://www.sabadell.example/agenda/50101"), listOf(share.action, share.getStringExtra(Intent.EXTRA_TEXT)))
        assertEquals("https://entrades.sabadell.example/osv-nadal", concert.tap(R.id.ticketSalesButton)!!.dataString)

        // Paid, without a ticket URL: the venue's web.
        assertEquals("https://teatreprincipal.sabadell.example", openFromHome(50102).tap(R.id.ticketSalesButton)!!.dataString)

        val cinema = openFromHome(50103)
        val documents = cinema.findViewById<ViewGroup>(R.id.documentsLayout)
        // Clicks each document row in order and collects the URL each click opens. The result must
        // match the activity's documents one for one.
        val opened = (0 until documents.childCount).map { documents.getChildAt(it).performClick(); shadowOf(cinema).nextStartedActivity.dataString }
        assertEquals(cinema.activity!!.documents.map { it.urlPath }, opened)
    }

    @Test
    fun categoryTagOpensItsSearchAndEquipmentOpensItsDetail() {
        val detail = openFromHome(50103)
        // Tag 1 is the second category, "Familiar". Its search lists both activities in that
        // category.
        detail.findViewById<TagContainerLayout>(R.id.categoriesTagView2).getTagView(1).performClick()
        val search = detail.opened(SearchResultsActivity::class.java)
        assertEquals(listOf(50103, 50105), search.items())

        detail.findViewById<View>(R.id.equipmentButton).performClick()
        assertEquals("La Sala", next(detail, EquipmentActivity::class.java).equipment!!.name)
    }
}

@RunWith(RobolectricTestRunner::class)
class EquipmentDetailTest {
    @Before
    fun setUp() = TestHost.start()

    /** Opens the venue of the activity with this id, by tapping it on the activity's detail. */
    private fun venueOf(id: Int): EquipmentActivity {
        val detail = openFromHome(id)
        // The equipment button on an activity's detail opens that activity's venue.
        detail.findViewById<View>(R.id.equipmentButton).performClick()
        return next(detail, EquipmentActivity::class.java)
    }

    @Test
    fun headerShowsTheEquipmentAndItsActivitiesOpenTheirDetail() {
        val theatre = venueOf(50101)
        assertEquals(listOf("Teatre Principal", "Passeig de Manresa, 3, 08201\nSabadell", "Taquilla: de dimecres a dissabte, de 17 a 20 h",
            "Teatre a la italiana inaugurat el 1866.\nAforament: 600 localitats.", "930 000 001", "teatreprincipal@sabadell.example",
            "https://teatreprincipal.sabadell.example", "https://www.sabadell.example/visites/teatre-principal"),
            listOf(R.id.nameTextView1, R.id.addressTextView, R.id.scheduleTextView, R.id.moreInfoTextView, R.id.phoneButton, R.id.emailButton,
                R.id.goToWebButton, R.id.virtualTourButton).map { theatre.text(it) })
        // With a photo, the name appears on the photo and nameTextView2 stays hidden; the venue
        // has coordinates, so the map button shows.
        assertEquals(listOf(true, false, true), listOf(R.id.photoImageViewWrapperLayout, R.id.nameTextView2, R.id.goToMapButton).map { theatre.shown(it) })
        // The venue list includes the ended 50099, unlike the related list on an activity's
        // detail.
        assertEquals(listOf(50099, 50102, 50101), theatre.items())
        theatre.tapItem(1)
        assertEquals(50102, next(theatre, ActivityActivity::class.java).activity!!.id)

        // No photo, phone, web, tour nor coordinates.
        val sala = venueOf(50103)
        // Without a photo the second name view shows. Schedule, phone, web, virtual tour and map
        // are hidden; email is shown.
        assertEquals(listOf(false, true, false, false, false, false, false, true), listOf(R.id.photoImageViewWrapperLayout, R.id.nameTextView2,
            R.id.scheduleWrapperLayout, R.id.phoneWrapperLayout, R.id.webWrapperLayout, R.id.virtualTourWrapperLayout, R.id.goToMapButton,
            R.id.emailWrapperLayout).map { sala.shown(it) })
        assertEquals("La Sala", sala.text(R.id.nameTextView2))
        assertEquals(listOf(50103, 50105), sala.items())

        // An organizer lists what it organizes.
        val organizer = Robolectric.buildActivity(EquipmentActivity::class.java, Intent().putExtra("id", 178)).setup().get()
        TestHost.idleUntil { organizer.findViewById<HeaderGridView>(R.id.gridView).headerViewCount > 0 }
        assertEquals(listOf(50103), organizer.items())
    }

    @Test
    fun buttonsCallMailBrowseMapAndShare() {
        val theatre = venueOf(50101)
        // The phone button first starts a Dexter permission screen, not a call. Running that
        // screen after granting CALL_PHONE lets the call intent start.
        val permission = theatre.tap(R.id.phoneButton)!!
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        Robolectric.buildActivity(DexterActivity::class.java, permission).setup()
        val call = shadowOf(theatre).nextStartedActivity
        // The number goes into the tel: URI as it is stored, spaces included.
        assertEquals(listOf(Intent.ACTION_CALL, "tel:930 000 001"), listOf(call.action, call.dataString))

        val mail = theatre.tap(R.id.emailButton)!!
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto", "teatreprincipal@sabadell.example"), listOf(mail.action, mail.data!!.scheme, mail.data!!.schemeSpecificPart))
        assertEquals("https://teatreprincipal.sabadell.example", theatre.tap(R.id.goToWebButton)!!.dataString)
        assertEquals("https://www.sabadell.example/visites/teatre-principal", theatre.tap(R.id.virtualTourButton)!!.dataString)
        val map = theatre.tap(R.id.goToMapButton)!!
        // LocationController builds this URI: latitude and longitude twice, with the name
        // Uri-encoded in brackets, so the space becomes %20.
        assertEquals(listOf(Intent.ACTION_VIEW, "geo:41.5463,2.1086?q=41.5463,2.1086(Teatre%20Principal)"), listOf(map.action, map.dataString))
        val share = theatre.tap(R.id.shareButton)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "https://www.sabadell.example/equipaments/6396"), listOf(share.action, share.getStringExtra(Intent.EXTRA_TEXT)))
    }
}
