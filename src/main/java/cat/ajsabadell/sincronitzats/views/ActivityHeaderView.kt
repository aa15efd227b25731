/*
 * A LinearLayout inflates an activity header layout and fills it from an Activity model each time
 * the activity property is assigned, hiding any section whose source value is null or empty.
 * Title, schedule and categories each appear in two views that get the same content. Click
 * listeners are attached once during construction and read the current activity when clicked, then
 * pass the action to the delegate. containerView should be set before activity so the photo can
 * copy its height, and delegate must be set for clicks to have any effect.
 */
package cat.ajsabadell.sincronitzats.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.helpers.extensions.loadImage
import cat.ajsabadell.sincronitzats.helpers.extensions.toCurrency
import cat.ajsabadell.sincronitzats.models.Activity
import co.lujun.androidtagview.TagContainerLayout
import co.lujun.androidtagview.TagView
import kotlinx.android.synthetic.main.view_activity_header.view.*

class ActivityHeaderView : LinearLayout {

    // Each constructor inflates the layout before calling initBindingsInstances, because the
    // binding step looks up child views that exist only after inflation.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_activity_header, this, true)
        initBindingsInstances()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_activity_header, this, true)
        initBindingsInstances()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_activity_header, this, true)
        initBindingsInstances()
    }

    // Lazily resolved on first use, which is inside initBindingsInstances after inflation; both
    // views in each list receive identical content.
    private val titleTextViews by lazy {
        listOf(
                findViewById<TextView>(R.id.titleTextView1),
                findViewById(R.id.titleTextView2)
        )
    }
    private val scheduleTextViews by lazy {
        listOf(
                findViewById<TextView>(R.id.scheduleTextView1),
                findViewById(R.id.scheduleTextView2)
        )
    }
    private val categoriesTagViews by lazy {
        listOf(
                findViewById<TagContainerLayout>(R.id.categoriesTagView1),
                findViewById(R.id.categoriesTagView2)
        )
    }

    // Assigning null only stores it and leaves the views showing whatever the previous activity
    // set.
    var activity: Activity? = null
        set(value) {
            field = value
            if (value != null) {
                if (value.title.isNullOrEmpty()) {
                    titleTextViews.forEach { it.visibility = View.GONE }
                } else {
                    titleTextViews.forEach {
                        it.text = value.title
                        it.visibility = View.VISIBLE
                    }
                }
                if(value.lead.isNullOrEmpty()) {
                    leadTextView.visibility = View.GONE
                } else {
                    leadTextView.text = value.lead
                    leadTextView.visibility = View.VISIBLE
                }
                val schedule = value.fullDate(includeSchedule = true)
                if (schedule.isNullOrEmpty()) {
                    scheduleTextViews.forEach { it.visibility = View.GONE  }
                } else {
                    scheduleTextViews.forEach {
                        it.text = schedule
                        it.visibility = View.VISIBLE
                    }
                }
                if(value.body.isNullOrEmpty()) {
                    bodyTextView.visibility = View.GONE
                } else {
                    bodyTextView.text = value.body
                    bodyTextView.visibility = View.VISIBLE
                }
                // A null price hides the label, 0 shows the free string, and any other value is
                // formatted, so 0 reads as free rather than as a zero amount.
                val basicPrice = value.basicPrice
                if(basicPrice == null) {
                    priceTextView.visibility = View.GONE
                } else {
                    if (basicPrice == 0) {
                        priceTextView.text = context.getString(R.string.free_activity)
                    } else {
                        priceTextView.text = basicPrice.toCurrency()
                    }
                    priceTextView.visibility = View.VISIBLE
                }

                // Set the image view height as the parent ref view height
                containerView?.let {
                    (photoImageView.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                        params.height = it.measuredHeight
                        // Reassigning layoutParams makes the view lay itself out again; if the
                        // container has not been measured yet, its measuredHeight is 0.
                        photoImageView.layoutParams = params
                    }
                }

                // When the parsed path is empty the main photo is neither hidden nor cleared, so
                // it keeps any earlier image. The second photo uses the raw imagePath and is
                // hidden when it is absent.
                val imagePathParsed = value.parsedImagePath(context)
                if (!imagePathParsed.isNullOrEmpty()) {
                    photoImageView.loadImage(imagePathParsed)
                }

                val imagePath = value.imagePath
                if (!imagePath.isNullOrEmpty()) {
                    secondPhotoImageView.loadImage(imagePath)
                    secondPhotoImageView.visibility = View.VISIBLE
                } else {
                    secondPhotoImageView.visibility = View.GONE
                }

                // Without equipment the button is GONE but the wrapper is INVISIBLE, so the
                // wrapper still takes up its space.
                if(value.equipment == null) {
                    equipmentButton.visibility = View.GONE
                    equipmentWrapperLayout.visibility = View.INVISIBLE
                } else {
                    equipmentButton.text = value.equipment?.name
                    equipmentTextView.text = value.equipment?.name
                    equipmentAddressTextView.text = value.equipment?.address
                    equipmentButton.visibility = View.VISIBLE
                    equipmentWrapperLayout.visibility = View.VISIBLE
                }

                showFavoriteButton()

                // This follows the click handler's fallback. For example, with an empty
                // ticketSalesPath, a basicPrice of 5 and a non-empty equipment web, the button is
                // shown and a click opens the equipment web.
                val ticketSalesPath = value.ticketSalesPath
                if (ticketSalesPath.isNullOrEmpty()) {
                    if (value.basicPrice != null && value.basicPrice!! > 0 && !value.equipment?.web.isNullOrEmpty()) {
                        ticketSalesButton.visibility = View.VISIBLE
                    } else {
                        ticketSalesButton.visibility = View.GONE
                    }
                } else {
                    ticketSalesButton.visibility = View.VISIBLE
                }

                // Tags are cleared first so that reassigning the activity does not add to old
                // tags. Categories without a title are skipped, which is why the tag click handler
                // filters the same way.
                categoriesTagViews.forEach {
                    it.removeAllTags()
                    value.categories.forEach { category ->
                        category.title?.let { title ->
                            it.addTag(title)
                        }
                    }
                }

                // Each button's tag stores its index, and the click listener reads it back and
                // checks it against the size of the captured documents list before opening that
                // document's urlPath.
                if (value.documents.isNotEmpty()) {
                    documentsLayout.removeAllViews()
                    value.documents.forEachIndexed { index, document ->
                        val documentButton = Button(ContextThemeWrapper(context, R.style.AppTheme_Document_Button_Theme))
                        documentButton.text = "+ " + document.name
                        documentButton.tag = index
                        documentsLayout.addView(documentButton)
                        documentButton.setOnClickListener { v ->
                            val tag = v.tag as? Int
                            tag?.let {
                                if (tag < value.documents.size) {
                                    value.documents[tag]?.urlPath?.let {
                                        delegate?.openDocumentUrlPath(it)
                                    }
                                }
                            }
                        }
                    }
                    documentsWrapperLayout.visibility = View.VISIBLE
                } else {
                    documentsWrapperLayout.visibility = View.GONE
                }

                // Old organizer views are removed before rebuilding, but only when the new list is
                // non-empty; otherwise the whole wrapper is hidden.
                if(value.organizers.isNotEmpty()){
                    organizersLayout.removeAllViews()
                    value.organizers.forEach {
                        val organizerView = TextView(ContextThemeWrapper(context, R.style.AppTheme_Document_Button_Theme))
                        organizerView.text = it.name
                        organizersLayout.addView(organizerView)
                    }
                    organizersWrapperLayout.visibility = View.VISIBLE
                } else {
                    organizersWrapperLayout.visibility = View.GONE
                }

                // Only the visibility of the related section is set here; its contents are not
                // filled.
                relatedActivitiesLayout.visibility = if (value.related.isEmpty()) View.GONE else View.VISIBLE

            }
        }

    // Receives every user action from this view; while it is null, clicks do nothing.
    var delegate: ActivityDelegate? = null
    // Supplies the height for the main photo when activity is assigned; later changes to it have
    // no effect until the activity is assigned again.
    var containerView: View? = null

    // The handlers registered here look up activity at click time, so they work with whatever
    // activity is assigned later.
    private fun initBindingsInstances() {
        categoriesTagViews.forEach {
            it.setOnTagClickListener(object : TagView.OnTagClickListener {
                override fun onTagClick(position: Int, text: String) {
                    // Only titled categories get a tag, so the position indexes those.
                    activity?.categories?.filter { c -> c.title != null }?.let {
                        if (position < it.size) {
                            it[position]?.let { category -> delegate?.showCategory(category) }
                        }
                    }
                }

                override fun onTagLongClick(position: Int, text: String) {}
                override fun onSelectedTagDrag(position: Int, text: String) {
                }

                override fun onTagCrossClick(position: Int) {}

            })
        }

        // The equipment button and the equipment wrapper both open the same equipment.
        equipmentButton.setOnClickListener{ activity?.equipment?.let { delegate?.showEquipment(it) } }
        equipmentWrapperLayout.setOnClickListener { activity?.equipment?.let { delegate?.showEquipment(it) } }
        ticketSalesButton.setOnClickListener{
            // ifEmpty turns an empty ticket path into null, so the elvis operator falls back to
            // the equipment's web address.
            val path = activity?.ticketSalesPath?.ifEmpty { null } ?: activity?.equipment?.web
            path?.let { delegate?.openTicketSalesUrlPath(it) }
        }

        // The icon is redrawn from activity.favorite right after the delegate call, so it changes
        // only if toggleFavorite updates that flag on this same object.
        favoriteButton.setOnClickListener {
            activity?.let {
                delegate?.toggleFavorite(it)
                showFavoriteButton()
            }
        }
    }

    // A null activity or a favorite value that is not true shows the unselected icon.
    private fun showFavoriteButton() {
        favoriteButton.setImageDrawable(ContextCompat.getDrawable(context,
                if (activity?.favorite == true) {
                    R.drawable.fav_icon_selected
                } else {
                    R.drawable.fav_icon
                }
        ))
    }

}
