// Stands in for the accessors Kotlin Android Extensions generated from layout/view_search_results_header.xml.
package kotlinx.android.synthetic.main.view_search_results_header.view

import android.view.View
import android.widget.TextView
import cat.ajsabadell.sincronitzats.R

/**
 * Each filter section has a wrapper view and a TextView. The lookups search the receiver's subtree
 * on every access, so they need the inflated search-results header as receiver.
 */
val View.categoriesWrapperLayout: View get() = findViewById(R.id.categoriesWrapperLayout)
val View.categoriesTitleTextView: TextView get() = findViewById(R.id.categoriesTitleTextView)
val View.categoriesTextView: TextView get() = findViewById(R.id.categoriesTextView)
/**
 * The wrapper is plain View, for showing or hiding the section; the TextView beside it holds the
 * section's text.
 */
val View.equipmentsWrapperLayout: View get() = findViewById(R.id.equipmentsWrapperLayout)
val View.equipmentsTextView: TextView get() = findViewById(R.id.equipmentsTextView)
val View.freeTextWrapperLayout: View get() = findViewById(R.id.freeTextWrapperLayout)
val View.freeTextTextView: TextView get() = findViewById(R.id.freeTextTextView)
val View.datesWrapperLayout: View get() = findViewById(R.id.datesWrapperLayout)
val View.datesTextView: TextView get() = findViewById(R.id.datesTextView)
