/*
 * Draws the home screen header: a horizontal RecyclerView and two tab buttons, my agenda and show
 * all. Exactly one tab is selected at a time. Each tab click first tells the delegate, then marks
 * that tab selected, gives it the selected height and a raised elevation, and lowers the other
 * tab. The three constructors repeat the same setup, so a change to tab behaviour has to be made
 * in each of them.
 */
package cat.ajsabadell.sincronitzats.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.helpers.extensions.toPx

class HomeHeaderView : ConstraintLayout {

    /**
     * Told of each tab click before the buttons are restyled. While it is null, clicks still
     * switch the tab visuals.
     */
    var delegate: HomeDelegate? = null

    constructor(context: Context) : super(context) {
        // Attaching the inflated layout to this view lets the lookups below find its children.
        LayoutInflater.from(context).inflate(R.layout.view_home_header, this, true)

        // Only a layout manager is set here, laying items out left to right; no adapter is set in
        // this class.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // My agenda starts selected without calling the delegate. Height and elevation keep their
        // inflated values until the first click.
        findViewById<Button>(R.id.showMyAgendaButton).isSelected = true
        findViewById<Button>(R.id.showAllButton).isSelected = false

        // Clicking the tab that is already selected calls the delegate again and reapplies the
        // same state.
        findViewById<Button>(R.id.showMyAgendaButton).setOnClickListener {
            delegate?.showMyAgenda()
            findViewById<Button>(R.id.showAllButton).isSelected = false
            findViewById<Button>(R.id.showMyAgendaButton).isSelected = true

            // apply mutates the existing params, and reassigning them makes the button request a
            // new layout. getDimension returns pixels as a float, so toInt truncates, for example
            // 40.5 to 40.
            findViewById<Button>(R.id.showAllButton).layoutParams =
                findViewById<Button>(R.id.showAllButton).layoutParams.apply {
                    height =
                        context.resources.getDimension(R.dimen.tab_unselected_height).toInt()
                }
            findViewById<Button>(R.id.showMyAgendaButton).layoutParams =
                findViewById<Button>(R.id.showMyAgendaButton).layoutParams.apply {
                    height =
                        context.resources.getDimension(R.dimen.tab_selected_height).toInt()
                }
            // The selected tab is raised by 1 converted through toPx, while the other tab drops to
            // 0. Setting both means the result never depends on the earlier state.
            findViewById<Button>(R.id.showMyAgendaButton).elevation = 1.toPx().toFloat()
            findViewById<Button>(R.id.showAllButton).elevation = 0f
        }

        // Mirror image of the listener above, with the roles of the two tabs swapped.
        findViewById<Button>(R.id.showAllButton).setOnClickListener {
            delegate?.showAll()
            findViewById<Button>(R.id.showAllButton).isSelected = true
            findViewById<Button>(R.id.showMyAgendaButton).isSelected = false

            findViewById<Button>(R.id.showAllButton).layoutParams =
                findViewById<Button>(R.id.showAllButton).layoutParams.apply {
                    height =
                        context.resources.getDimension(R.dimen.tab_selected_height).toInt()
                }
            findViewById<Button>(R.id.showMyAgendaButton).layoutParams =
                findViewById<Button>(R.id.showMyAgendaButton).layoutParams.apply {
                    height =
                        context.resources.getDimension(R.dimen.tab_unselected_height).toInt()
                }
            findViewById<Button>(R.id.showMyAgendaButton).elevation = 0f
            findViewById<Button>(R.id.showAllButton).elevation = 1.toPx().toFloat()
        }
    }

    /**
     * Same setup as the context-only constructor, used when inflating from XML with attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_home_header, this, true)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        findViewById<Button>(R.id.showMyAgendaButton).isSelected = true
        findViewById<Button>(R.id.showAllButton).isSelected = false

        findViewById<Button>(R.id.showMyAgendaButton).setOnClickListener {
            // The delegate runs while the buttons still show the previous selection, since the
            // restyling follows it.
            delegate?.showMyAgenda()
            findViewById<Button>(R.id.showAllButton).isSelected = false
            findViewById<Button>(R.id.showMyAgendaButton).isSelected = true

            findViewById<Button>(R.id.showAllButton).layoutParams =
                findViewById<Button>(R.id.showAllButton).layoutParams.apply {
                    height =
                        context.resources.getDimension(R.dimen.tab_unselected_height).toInt()
                }
            findViewById<Button>(R.id.showMyAgendaButton).layoutParams =
                findViewById<Button>(R.id.showMyAgendaButton).layoutParams.apply {
                    height =
                        context.resources.getDimension(R.dimen.tab_selected_height).toInt()
                }
            findViewById<Button>(R.id.showMyAgendaButton).elevation = 1.toPx().toFloat()
            findViewById<Button>(R.id.showAllButton).elevation = 0f
        }

        findViewById<Button>(R.id.showAllButton).setOnClickListener {
            delegate?.showAll()
            findViewById<Button>(R.id.showAllButton).isSelected = true
            findViewById<Button>(R.id.showMyAgendaButton).isSelected = false

            findViewById<Button>(R.id.showAllButton).layoutParams =
                findViewById<Button>(R.id.showAllButton).layoutParams.apply {
                    height =
                        context.resources.getDimension(R.dimen.tab_selected_height).toInt()
                }
            findViewById<Button>(R.id.showMyAgendaButton).layoutParams =
                findViewById<Button>(R.id.showMyAgendaButton).layoutParams.apply {
                    height =
                        context.resources.getDimension(R.dimen.tab_unselected_height).toInt()
                }
            findViewById<Button>(R.id.showMyAgendaButton).elevation = 0f
            findViewById<Button>(R.id.showAllButton).elevation = 1.toPx().toFloat()
        }
    }

    /**
     * Same setup again, also passing the default style attribute to ConstraintLayout.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_home_header, this, true)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        findViewById<Button>(R.id.showMyAgendaButton).isSelected = true
        findViewById<Button>(R.id.showAllButton).isSelected = false

        findViewById<Button>(R.id.showMyAgendaButton).setOnClickListener {
            delegate?.showMyAgenda()
            findViewById<Button>(R.id.showAllButton).isSelected = false
            findViewById<Button>(R.id.showMyAgendaButton).isSelected = true

            findViewById<Button>(R.id.showAllButton).layoutParams =
                findViewById<Button>(R.id.showAllButton).layoutParams.apply {
                    height =
                        context.resources.getDimension(R.dimen.tab_unselected_height).toInt()
                }
            findViewById<Button>(R.id.showMyAgendaButton).layoutParams =
                findViewById<Button>(R.id.showMyAgendaButton).layoutParams.apply {
                    height =
                        context.resources.getDimension(R.dimen.tab_selected_height).toInt()
                }
            findViewById<Button>(R.id.showMyAgendaButton).elevation = 1.toPx().toFloat()
            findViewById<Button>(R.id.showAllButton).elevation = 0f
        }

        findViewById<Button>(R.id.showAllButton).setOnClickListener {
            // As in every listener, the delegate call comes before the selected flags change, so
            // show all is still unselected when showAll runs.
            delegate?.showAll()
            findViewById<Button>(R.id.showAllButton).isSelected = true
            findViewById<Button>(R.id.showMyAgendaButton).isSelected = false

            findViewById<Button>(R.id.showAllButton).layoutParams =
                findViewById<Button>(R.id.showAllButton).layoutParams.apply {
                    height =
                        context.resources.getDimension(R.dimen.tab_selected_height).toInt()
                }
            findViewById<Button>(R.id.showMyAgendaButton).layoutParams =
                findViewById<Button>(R.id.showMyAgendaButton).layoutParams.apply {
                    height =
                        context.resources.getDimension(R.dimen.tab_unselected_height).toInt()
                }
            findViewById<Button>(R.id.showMyAgendaButton).elevation = 0f
            // Ends the show all click with that tab raised and my agenda flat, the reverse of the
            // my agenda listener.
            findViewById<Button>(R.id.showAllButton).elevation = 1.toPx().toFloat()
        }
    }
}
