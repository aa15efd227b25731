/*
 * Builds the filter set for a cultural agenda search and passes a copy of it to
 * SearchResultsActivity. onCreate seeds the shared filters map with an all-categories title and a
 * date range from today to one month ahead, then creates the category tags and one hidden switch
 * per equipment group. Listeners for the date picker, the tags, the switches and the quick-date
 * buttons each rewrite their own keys in that map. The date handlers keep fromDate no later than
 * untilDate, and checkDateButtons keeps the button highlight in step with the stored range. search
 * adds the free text and equipment titles last, then starts the results screen.
 */
package cat.ajsabadell.sincronitzats.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.controllers.CulturalAgendaController
import cat.ajsabadell.sincronitzats.helpers.Constants
import cat.ajsabadell.sincronitzats.helpers.extensions.addDays
import cat.ajsabadell.sincronitzats.helpers.extensions.addMonths
import cat.ajsabadell.sincronitzats.helpers.extensions.getNextSaturday
import cat.ajsabadell.sincronitzats.helpers.extensions.getResourceString
import cat.ajsabadell.sincronitzats.helpers.extensions.removeTime
import cat.ajsabadell.sincronitzats.helpers.extensions.toString

import co.lujun.androidtagview.TagView

import kotlinx.android.synthetic.main.activity_search.*

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class SearchActivity : BaseActivity() {

    /**
     * Sorted by the first element of each value pair. A category's index in this list is also its
     * tag position in categoriesTagView, and tagTapped relies on that match.
     */
    private val categories =
        Constants.CulturalAgenda.categories.toList().sortedBy { (_, value) -> value.first }
    /**
     * Sorted in the same way. Each index is stored as its switch's tag so that switchValueChanged
     * can find the entry again.
     */
    private val equipments =
        Constants.CulturalAgenda.equipments.toList().sortedBy { (_, value) -> value.first }
    private var datePickerDialog: DatePickerDialog? = null
    /**
     * Holds the date field the open picker is editing. openDateSelector sets it before the dialog
     * is shown, and the picker callback reads it.
     */
    private var selectedDateEditText : EditText? = null
    /**
     * Keys used here are categoryTitles, categoryIds, fromDate, untilDate, formattedDate,
     * equipmentIds, equipmentTitles and freeText. The dates are stored with their time removed.
     */
    private lateinit var filters: MutableMap<String, Any>
    private lateinit var dateButtons : List<Button>
    /**
     * Holds one switch per equipments entry, in the same order.
     */
    private val equipmentViews : MutableList<SwitchCompat> = arrayListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        dateButtons = listOf(todayButton, tomorrowButton, weekendButton)

        // Filter defaults
        filters = mutableMapOf<String, Any>("categoryTitles" to listOf(getString(R.string.all_categories)))

        // Do the setup of date picker
        val calendar = Calendar.getInstance()
        // The captured calendar is reused on every pick. set changes only the year, month and day,
        // so updatedDate keeps a time of day, and removeTime strips it before the value is stored.
        datePickerDialog = DatePickerDialog(this , { _, year, month, dayOfMonth ->
            calendar.set(year, month, dayOfMonth)
            val updatedDate = calendar.time
            selectedDateEditText?.setText(updatedDate.toString(DateFormat.SHORT))
            // This keeps the range ordered. For example, if until is the 10th and the user picks
            // the 15th as from, until is also moved to the 15th. The until branch below mirrors
            // this by pulling from back.
            if (selectedDateEditText == fromEditText) {
                fromEditText.setText(updatedDate.toString(DateFormat.SHORT))
                filters["fromDate"] = updatedDate.removeTime()
                val untilDate = filters["untilDate"] as? Date
                if (untilDate != null && untilDate < updatedDate) {
                    untilEditText.setText(updatedDate.toString(DateFormat.SHORT))
                    filters["untilDate"] = updatedDate.removeTime()
                }
            } else if (selectedDateEditText == untilEditText) {
                untilEditText.setText(updatedDate.toString(DateFormat.SHORT))
                filters["untilDate"] = updatedDate.removeTime()
                val fromDate = filters["fromDate"] as? Date
                if (fromDate != null && updatedDate < fromDate) {
                    fromEditText.setText(updatedDate.toString(DateFormat.SHORT))
                    filters["fromDate"] = updatedDate.removeTime()
                }
            }
            // A picked date may now match today, tomorrow or the weekend, so the button highlight
            // is worked out again.
            checkDateButtons()
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        // Set once, to the moment of creation, so days before today cannot be picked.
        datePickerDialog?.datePicker?.minDate = Date().time
        fromEditText.setText(Date().toString(DateFormat.SHORT))
        untilEditText.setText(Date().addMonths(1).toString(DateFormat.SHORT))
        // The defaults match the text shown in the two fields: from today up to the same day next
        // month.
        filters["fromDate"] = Date().removeTime()
        filters["untilDate"] = Date().addMonths(1).removeTime()

        // Do the set up of the categories
        categoriesTagView.setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagClick(position: Int, text: String?) {
                val tagView: TagView = categoriesTagView.getTagView(position)
                if (tagView.isViewSelected) {
                    tagView.deselectView()
                } else {
                    tagView.selectView()
                }

                tagTapped()
            }

            override fun onTagLongClick(position: Int, text: String) {
                // No change
            }

            override fun onSelectedTagDrag(position: Int, text: String) {
                // No change
            }

            override fun onTagCrossClick(position: Int) {
                // No change
            }
        })
        // Clearing first means tag i corresponds to categories[i].
        categoriesTagView.removeAllTags()
        categories.forEachIndexed { index, category ->
            categoriesTagView.addTag(category.first.getResourceString(this))
            // getTagView(index) works right after addTag because tags are appended in order.
            categoriesTagView.getTagView(index).setTagSelectedBackgroundColor(ContextCompat.getColor(this, R.color.primary_half))
        }

        // Add equipment filters
        equipments.forEachIndexed{ index, equipment ->
            val equipmentSwitch = SwitchCompat(
                ContextThemeWrapper(
                    this,
                    R.style.AppTheme_Document_Button_Theme
                )
            )
            equipmentSwitch.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // A group with exactly one id is labelled with that equipment's name from the
            // controller. If the lookup or its name is null, the label falls back to the resource
            // string. Groups with several ids always use the resource string.
            equipmentSwitch.text = if (equipment.second.second.size == 1) {
                equipment.second.second.toList().first().let {
                    CulturalAgendaController.getEquipment(it)
                }?.name ?: equipment.first.getResourceString(this)
            } else {
                equipment.first.getResourceString(this)
            }
            equipmentSwitch.tag = index
            // Switches start hidden, and toggleEquipmentsView reveals them.
            equipmentSwitch.visibility = View.GONE
            equipmentViews.add(equipmentSwitch)
            equipmentsLinearLayout.addView(equipmentSwitch)
            equipmentSwitch.setOnCheckedChangeListener { _, _ ->
                switchValueChanged()
            }
        }

        equipmentEditText.setText(getString(R.string.all_equipments))
    }

    fun goBack(view: View) {
        finish()
    }

    /**
     * Each switch is flipped on its own. They all start GONE and are always flipped together, so
     * they stay in step. The arrow follows the first switch. With no switches, firstOrNull gives
     * null, which is not GONE, so the up arrow is shown.
     */
    fun toggleEquipmentsView(view: View) {
        for (equipment: SwitchCompat in equipmentViews) {
            if (equipment.visibility == View.GONE) {
                equipment.visibility = View.VISIBLE
            } else {
                equipment.visibility = View.GONE
            }
        }

        if (equipmentViews.firstOrNull()?.visibility == View.GONE) {
            equipmentEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawable_arrow_down, 0)
        } else {
            equipmentEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawable_arrow_up, 0)
        }
    }

    fun search(view: View) {
        val freeText = freeTextEditText.text.toString().trim()
        if (freeText.isNotEmpty()) {
            filters["freeText"] = freeText
        } else {
            filters.remove("freeText")
        }

        (filters["equipmentIds"] as? IntArray)?.toList().let {
            // let is used rather than ?.let, so a missing equipmentIds reaches this block, and
            // isNullOrEmpty covers both cases. The titles come from the field text that
            // switchValueChanged builds.
            if (it.isNullOrEmpty()) {
                filters.remove("equipmentTitles")
            } else {
                filters["equipmentTitles"] = equipmentEditText.text.toString()
            }
        }

        val intent = Intent(this, SearchResultsActivity::class.java)
        // The map is copied into a HashMap, which is Serializable as putExtra requires, so later
        // edits on this screen do not change what was sent.
        intent.putExtra("filters", HashMap(filters))
        startActivity(intent)
    }

    fun openDateSelector(view: View) {
        if (view is EditText) {
            selectedDateEditText = view
            // Loads the chosen field's stored date into the picker before showing it.
            updateDatePickerDialog()
            datePickerDialog?.show()
        }
    }

    /**
     * Only one quick button is highlighted at a time. Today and tomorrow set from and until to the
     * same day. Weekend sets from to the next Saturday and until to the following day.
     */
    fun dateButtonPressed(view: View) {
        if (view is Button) {
            dateButtons.forEach { it.isSelected = false }
            view.isSelected = true
            when (view) {
                todayButton -> {
                    Date().let {
                        fromEditText.setText(it.toString(DateFormat.SHORT))
                        filters["fromDate"] = it.removeTime()
                        untilEditText.setText(it.toString(DateFormat.SHORT))
                        filters["untilDate"] = it.removeTime()
                    }

                }
                tomorrowButton -> {
                    Date().addDays(1).let {
                        fromEditText.setText(it.toString(DateFormat.SHORT))
                        filters["fromDate"] = it.removeTime()
                        untilEditText.setText(it.toString(DateFormat.SHORT))
                        filters["untilDate"] = it.removeTime()
                    }
                }
                weekendButton -> {
                    Date().getNextSaturday().let {
                        fromEditText.setText(it.toString(DateFormat.SHORT))
                        filters["fromDate"] = it.removeTime()
                        it.addDays(1).let { sunday ->
                            untilEditText.setText(sunday.toString(DateFormat.SHORT))
                            filters["untilDate"] = sunday.removeTime()
                        }
                    }
                }
            }
            // Stores the pressed button's label as the readable form of the date range.
            view.text.let {
                filters["formattedDate"] = it
            }
        }
    }


    private fun switchValueChanged() {
        val selectedTitles = arrayListOf<String>()
        // equipmentIds is rebuilt from scratch each time. It joins the id sets of all checked
        // switches in switch order, and duplicates across groups are kept. With nothing checked,
        // the key stays absent and the field shows the all-equipments text.
        filters.remove("equipmentIds")
        for (equipment: SwitchCompat in equipmentViews) {
            if (equipment.isChecked) {
                ((equipment.tag as? Int) ?: 0).let { index ->
                    equipments[index].also {
                        selectedTitles.add(equipment.text.toString())
                        val ids = (filters["equipmentIds"] as? IntArray)?.toMutableList() ?: arrayListOf()
                        ids.addAll(it.second.second.toList())
                        filters["equipmentIds"] = ids.toIntArray()
                    }
                }

            }
        }
        equipmentEditText.setText(if (selectedTitles.size > 0) selectedTitles.joinToString(", ") else getString(R.string.all_equipments))
    }

    private fun tagTapped() {
        // Both keys are rebuilt from the tag views that are currently selected. For example,
        // selecting tags 0 and 2 joins the ids of categories[0] and categories[2] and lists both
        // tag texts.
        filters.remove("categoryIds")
        filters.remove("categoryTitles")
        for ((index, tag) in categoriesTagView.tags.withIndex()) {
            if (categoriesTagView.getTagView(index).isViewSelected) {
                val ids = (filters["categoryIds"] as? IntArray)?.toMutableList() ?: arrayListOf()
                val titles = (filters["categoryTitles"] as? List<*>)?.filterIsInstance<String>()?.toMutableList() ?: arrayListOf()
                ids.addAll(categories[index].second.second.toList())
                filters["categoryIds"] = ids.toIntArray()
                titles.add(tag)
                filters["categoryTitles"] = titles
            }
        }
        // Nothing selected: fall back to the "all categories" title, a list as the header reads it
        if (!filters.containsKey("categoryTitles")) {
            filters["categoryTitles"] = listOf(getString(R.string.all_categories))
        }
    }

    private fun checkDateButtons() {
        // Every button and formattedDate is cleared first. Then at most one button is selected,
        // and only when the stored range matches its days exactly. Any other range leaves no
        // button selected and no formattedDate.
        dateButtons.forEach { it.isSelected = false }
        filters.remove("formattedDate")
        val fromDate = (filters["fromDate"] as? Date)?.removeTime()
        val untilDate = (filters["untilDate"] as? Date)?.removeTime()
        if (fromDate != null && untilDate != null) {
            // Both sides have their time removed, so Date equality here compares calendar days
            // only.
            if (fromDate == Date().removeTime() && untilDate == Date().removeTime()) {
                todayButton.isSelected = true
                filters["formattedDate"] = todayButton.text
            } else if (fromDate == Date().addDays(1).removeTime() && untilDate == Date().addDays(1).removeTime()) {
                tomorrowButton.isSelected = true
                filters["formattedDate"] = tomorrowButton.text
            } else if (fromDate == Date().getNextSaturday().removeTime() && untilDate == Date().getNextSaturday().addDays(1).removeTime()) {
                weekendButton.isSelected = true
                filters["formattedDate"] = weekendButton.text
            }
        }
    }

    private fun updateDatePickerDialog() {
        // The date falls back to now when the field has no stored date or when
        // selectedDateEditText is neither date field.
        val date = when (selectedDateEditText) {
            fromEditText -> {
                filters["fromDate"] as? Date
            }
            untilEditText -> {
                filters["untilDate"] as? Date
            }
            else -> {
                null
            }
        }
        val calendar = Calendar.getInstance().apply { time = date ?: Date() }
        datePickerDialog?.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }

}
