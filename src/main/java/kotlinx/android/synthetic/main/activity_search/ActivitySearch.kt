// Stands in for the accessors Kotlin Android Extensions generated from layout/activity_search.xml.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import cat.ajsabadell.sincronitzats.R
import co.lujun.androidtagview.TagContainerLayout

/**
 * Each getter searches the activity's current content view by id on every access, without caching.
 * It finds a view only after setContentView has set up a layout that holds that id.
 */
val Activity.todayButton: Button get() = findViewById(R.id.todayButton)
val Activity.tomorrowButton: Button get() = findViewById(R.id.tomorrowButton)
val Activity.weekendButton: Button get() = findViewById(R.id.weekendButton)
/**
 * The two date fields come next, followed by the free text and equipment fields, all read and
 * written as EditText.
 */
val Activity.fromEditText: EditText get() = findViewById(R.id.fromEditText)
val Activity.untilEditText: EditText get() = findViewById(R.id.untilEditText)
val Activity.freeTextEditText: EditText get() = findViewById(R.id.freeTextEditText)
val Activity.equipmentEditText: EditText get() = findViewById(R.id.equipmentEditText)
val Activity.equipmentsLinearLayout: LinearLayout get() = findViewById(R.id.equipmentsLinearLayout)
/**
 * Typed as the androidtagview library's TagContainerLayout, so callers get that library's tag API
 * directly.
 */
val Activity.categoriesTagView: TagContainerLayout get() = findViewById(R.id.categoriesTagView)
