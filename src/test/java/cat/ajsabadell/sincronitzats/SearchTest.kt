/*
 * Robolectric tests that open the search form from Home, fill it in, and check two things: the
 * "filters" map it puts in the Intent it starts, and the SearchResultsActivity built from that
 * Intent. openForm launches the app through TestHost, and search() taps the form's button and
 * takes the Intent it started. results() feeds that Intent to a new results screen. put writes
 * rows straight into the default Realm, so any test that relies on them calls it after launch and
 * before building results.
 */
package cat.ajsabadell.sincronitzats

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import cat.ajsabadell.sincronitzats.activities.ActivityActivity
import cat.ajsabadell.sincronitzats.activities.SearchActivity
import cat.ajsabadell.sincronitzats.activities.SearchResultsActivity
import cat.ajsabadell.sincronitzats.controllers.CulturalAgendaController.getCategory
import cat.ajsabadell.sincronitzats.controllers.CulturalAgendaController.getEquipment
import cat.ajsabadell.sincronitzats.helpers.Constants
import cat.ajsabadell.sincronitzats.models.Activity
import cat.ajsabadell.sincronitzats.views.HeaderGridView
import co.lujun.androidtagview.TagContainerLayout
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * TestHost.start runs before every test; it points the app at the local open-data server and
     * empties the Realm store, so rows put by one test never show in another.
     */
    @Before
    fun start() = TestHost.start()

    /** Home's search button opens the form. */
    private fun openForm(): SearchActivity {
        // launchApp waits for the launcher screen to finish and returns Home with its list loaded.
        // opened then asserts that the tap started SearchActivity and builds it.
        val home = TestHost.launchApp()
        home.tapButton(R.string.search)
        return home.opened(SearchActivity::class.java)
    }

    /**
     * findViewsWithText matches text case-insensitively and by containment, so labels holding the
     * word also match; the first Button wins. nextStartedActivity removes the Intent it returns,
     * so each call sees only the search it started.
     */
    private fun SearchActivity.search(): Intent {
        // The form's search button, not a label with the same text.
        arrayListOf<View>().also { window.decorView.findViewsWithText(it, getString(R.string.search), View.FIND_VIEWS_WITH_TEXT) }
            .first { v -> v !is TextView || v is Button }.performClick()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * The map's values have mixed types: IntArray for ids, a List or String for titles, and Date
     * or null for the range, so callers cast each one.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Intent.filters() = getSerializableExtra("filters") as Map<String, Any?>

    /**
     * setup() takes the results screen through create, start and resume, so its header rows and
     * grid are filled from the Intent's filters before it is returned.
     */
    private fun SearchActivity.results() =
        Robolectric.buildActivity(SearchResultsActivity::class.java, search()).setup().get()

    /** Header row text, or null when the row is hidden. */
    private fun SearchResultsActivity.row(wrapper: Int, text: Int) =
        if (findViewById<View>(wrapper).visibility == View.VISIBLE) findViewById<TextView>(text).text.toString() else null

    private fun tags(form: SearchActivity) = form.findViewById<TagContainerLayout>(R.id.categoriesTagView)
    private fun field(form: SearchActivity, id: Int) = form.findViewById<EditText>(id)
    /**
     * Every child of the equipment layout must be a SwitchCompat; any other view makes the cast
     * throw.
     */
    private fun switches(form: SearchActivity) = form.findViewById<android.view.ViewGroup>(R.id.equipmentsLinearLayout)
        .let { g -> (0 until g.childCount).map { g.getChildAt(it) as SwitchCompat } }

    /**
     * Returns local time on a day relative to today with minutes to milliseconds cleared. For
     * example, day(3, 18) is three days from now at 18:00:00.000 and day(0) is today's midnight,
     * which is what the form's range dates are compared with.
     */
    private fun day(days: Int, hour: Int = 0): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, days); set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    /** Stores an activity from 18:00 to 20:00 on the day `days` from today. */
    private fun put(id: Int, title: String, venue: Int, category: Int, days: Int = 3) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.insertOrUpdate(Activity(id, title, startDate = day(days, 18), startHour = true, endDate = day(days, 20), endHour = true,
            equipment = getEquipment(venue)).apply { addCategories(listOf(getCategory(category)!!)) })
        realm.commitTransaction()
    }

    /**
     * Tapping the field opens a DatePickerDialog. Its positive button hands the date to the form,
     * and idling the main looper runs posted work so the form's state is updated before the caller
     * asserts.
     */
    private fun pick(form: SearchActivity, fieldId: Int, date: Date) {
        field(form, fieldId).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        val c = Calendar.getInstance().apply { time = date }
        dialog.datePicker.updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun formSendsCategoriesEquipmentsAndText() {
        val form = openForm()
        val tagView = tags(form)
        // Tags follow the first element of each category's pair, and each label is the string
        // resource named by the category's key.
        assertEquals(Constants.CulturalAgenda.categories.entries.sortedBy { it.value.first }.map { form.getString(form.resources.getIdentifier(it.key, "string", form.packageName)) }, tagView.tags)
        val switches = switches(form)
        assertEquals(listOf(getEquipment(6396)!!.name, form.getString(R.string.estruch), getEquipment(1938)!!.name),
            listOf(switches[0].text, switches[2].text, switches[3].text).map { it.toString() })
        assertEquals(Constants.CulturalAgenda.equipments.size, switches.size)

        // Tags toggle, so tapping tag 1, then tag 0 twice, leaves only tag 1 selected.
        tagView.getTagView(1).performClick()
        tagView.getTagView(0).performClick()
        tagView.getTagView(0).performClick()
        assertEquals(listOf(false, true), (0..1).map { tagView.getTagView(it).isViewSelected })

        val equipmentField = field(form, R.id.equipmentEditText)
        // The equipment switches stay hidden until the field is tapped. The field shows the
        // checked names joined by ", ", and a second tap hides them again.
        assertEquals(View.GONE, switches[0].visibility)
        equipmentField.performClick()
        assertEquals(View.VISIBLE, switches.map { it.visibility }.distinct().single())
        switches[0].performClick(); switches[3].performClick()
        assertEquals("${switches[0].text}, ${switches[3].text}", equipmentField.text.toString())
        switches[3].performClick()
        equipmentField.performClick()
        assertEquals(View.GONE, switches[0].visibility)

        // At this point only tag 1 and switch 0 are selected, and switch 3 was unchecked again. A
        // blank free text is sent as null. The default range runs from today's midnight to the
        // same day a month later, with no formattedDate.
        field(form, R.id.freeTextEditText).setText("   ")
        val sent = form.search().filters()
        assertEquals(null, sent["freeText"])
        assertEquals(Constants.CulturalAgenda.categories["music"]!!.second.toList(), (sent["categoryIds"] as IntArray).toList())
        assertEquals(listOf(form.getString(R.string.music)), sent["categoryTitles"])
        assertEquals(listOf(6396), (sent["equipmentIds"] as IntArray).toList())
        assertEquals(getEquipment(6396)!!.name, sent["equipmentTitles"])
        assertEquals(listOf(day(0), Calendar.getInstance().apply { time = day(0); add(Calendar.MONTH, 1) }.time, null),
            listOf(sent["fromDate"], sent["untilDate"], sent["formattedDate"]))
        // With no switch checked the field falls back to the all_equipments label; the free text
        // is then sent trimmed.
        switches[0].performClick()
        assertEquals(form.getString(R.string.all_equipments), equipmentField.text.toString())
        field(form, R.id.freeTextEditText).setText(" jazz ")
        assertEquals("jazz", form.search().filters()["freeText"])
    }

    @Test
    fun datePickerAndPresetsSetTheRange() {
        val form = openForm()
        val buttons = listOf(R.id.todayButton, R.id.tomorrowButton, R.id.weekendButton).map { form.findViewById<Button>(it) }
        fun sent() = form.search().filters().let { listOf(it["fromDate"], it["untilDate"], it["formattedDate"]) }
        fun selected() = buttons.map { it.isSelected }

        // Before this, until is the default of about a month ahead; a from date of day 40 is later
        // than that, so until moves to day 40 as well.
        pick(form, R.id.fromEditText, day(40))
        assertEquals(listOf(day(40), day(40), null), sent())
        pick(form, R.id.untilEditText, day(45))
        // Moving from to an earlier day leaves the later until of day 45 alone.
        pick(form, R.id.fromEditText, day(1))
        assertEquals(listOf(day(1), day(45), null), sent())
        // A range of exactly tomorrow counts as the tomorrow preset: formattedDate becomes that
        // button's text and the button is marked selected, until the range changes again.
        pick(form, R.id.untilEditText, day(1))
        assertEquals(listOf(day(1), day(1), buttons[1].text), sent())
        assertEquals(listOf(false, true, false), selected())
        pick(form, R.id.untilEditText, day(3))
        assertEquals(listOf(false, false, false), selected())

        // This is the offset of the next Saturday, 0 if today is Saturday. The weekend preset is
        // expected to span that Saturday to the Sunday after, both at midnight.
        val saturday = (0..6).first { Calendar.getInstance().apply { time = day(it) }[Calendar.DAY_OF_WEEK] == Calendar.SATURDAY }
        buttons[2].performClick()
        assertEquals(listOf(day(saturday), day(saturday + 1), buttons[2].text), sent())
        assertEquals(listOf(false, false, true), selected())
        buttons[0].performClick()
        assertEquals(listOf(day(0), day(0), buttons[0].text), sent())
        assertEquals(listOf(true, false, false), selected())
    }

    @Test
    fun resultsMatchEveryFilterAndOpenTheDetail() {
        val form = openForm()
        // The defaults place rows three days ahead; 906 is 40 days ahead and 907 is yesterday. Of
        // these seven plus the sample data, the expected set below keeps only 50103, which put
        // never stores, and 901 and 904.
        put(901, "Titelles", 178, 4090)
        put(902, "Concert", 178, 40610)
        put(903, "Faràndula al Museu", 135, 40620)
        put(904, "Nit de Faràndula", 6396, 40620)
        put(905, "Titelles", 6396, 4090)
        put(906, "Titelles", 178, 4090, 40)
        put(907, "Titelles", 178, 4090, -1)
        tags(form).getTagView(2).performClick()
        tags(form).getTagView(7).performClick()
        switches(form)[0].performClick()
        switches(form)[1].performClick()
        field(form, R.id.freeTextEditText).setText("FARANDULA")
        val results = form.results()
        assertEquals(setOf(50103, 901, 904), results.items().toSet())
        // With two categories chosen the title is the plural label. The dates row joins the two
        // form fields with " - ", and the free text appears exactly as typed.
        assertEquals(listOf(form.getString(R.string.categories), "${form.getString(R.string.cine_and_image)}, ${form.getString(R.string.family)}",
            field(form, R.id.equipmentEditText).text.toString(), "FARANDULA", "${field(form, R.id.fromEditText).text} - ${field(form, R.id.untilEditText).text}"),
            listOf(results.row(R.id.categoriesWrapperLayout, R.id.categoriesTitleTextView), results.row(R.id.categoriesWrapperLayout, R.id.categoriesTextView),
                results.row(R.id.equipmentsWrapperLayout, R.id.equipmentsTextView), results.row(R.id.freeTextWrapperLayout, R.id.freeTextTextView),
                results.row(R.id.datesWrapperLayout, R.id.datesTextView)))
        assertEquals(View.GONE, results.findViewById<View>(R.id.emptyView).visibility)

        val grid = results.findViewById<HeaderGridView>(R.id.gridView)
        // Grid positions include header cells, so the row for 901 is found by id. Tapping it is
        // expected to start ActivityActivity with the id as an int extra.
        val position = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as? Activity)?.id == 901 }
        grid.performItemClick(null, position, grid.adapter.getItemId(position))
        val detail = shadowOf(results).nextStartedActivity
        assertEquals(listOf(ActivityActivity::class.java.name, 901), listOf(detail.component!!.className, detail.getIntExtra("id", 0)))

        // This leaves one category, which gives the singular title, and no equipment, which hides
        // the equipment row. Since nothing matches, the empty view shows.
        tags(form).getTagView(7).performClick()
        switches(form).forEach { if (it.isChecked) it.performClick() }
        field(form, R.id.freeTextEditText).setText("zzz")
        val none = form.results()
        assertEquals(listOf<Int>(), none.items())
        assertEquals(listOf(form.getString(R.string.category), null), listOf(none.row(R.id.categoriesWrapperLayout, R.id.categoriesTitleTextView),
            none.row(R.id.equipmentsWrapperLayout, R.id.equipmentsTextView)))
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun todayListsAnActivityStartingTodayAt18() {
        val form = openForm()
        // The Today preset sends untilDate as today's midnight, yet this row starting at 18:00
        // today must be listed, so the until day counts in full.
        put(910, "Recital", 6396, 40610, 0)
        form.findViewById<Button>(R.id.todayButton).performClick()
        val results = form.results()
        assertEquals(true, 910 in results.items())
        assertEquals(listOf(form.getString(R.string.today), null), listOf(results.row(R.id.datesWrapperLayout, R.id.datesTextView),
            results.row(R.id.freeTextWrapperLayout, R.id.freeTextTextView)))
    }

    @Test
    fun deselectingEveryCategoryReadsLikeTheUntouchedForm() {
        val form = openForm()
        // The untouched form shows the plural title and all_categories. Tapping every tag twice
        // selects nothing again and must read the same, while two selected tags are joined in tag
        // order.
        val header = { r: SearchResultsActivity -> listOf(r.row(R.id.categoriesWrapperLayout, R.id.categoriesTitleTextView), r.row(R.id.categoriesWrapperLayout, R.id.categoriesTextView)) }
        val untouched = header(form.results())
        assertEquals(listOf(form.getString(R.string.categories), form.getString(R.string.all_categories)), untouched)
        val tagView = tags(form)
        repeat(2) { (0 until tagView.childCount).forEach { tagView.getTagView(it).performClick() } }
        assertEquals(untouched, header(form.results()))
        tagView.getTagView(3).performClick()
        tagView.getTagView(5).performClick()
        assertEquals("${tagView.tags[3]}, ${tagView.tags[5]}", header(form.results())[1])
    }
}
