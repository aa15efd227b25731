// Stands in for the accessors Kotlin Android Extensions generated from layout/view_activity_header.xml.
package kotlinx.android.synthetic.main.view_activity_header.view

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cat.ajsabadell.sincronitzats.R

/**
 * These extensions search the receiver's own subtree. They must be called on the inflated header
 * view, not on the activity, and each access runs a new findViewById.
 */
val View.leadTextView: TextView get() = findViewById(R.id.leadTextView)
val View.bodyTextView: TextView get() = findViewById(R.id.bodyTextView)
val View.priceTextView: TextView get() = findViewById(R.id.priceTextView)
val View.photoImageView: ImageView get() = findViewById(R.id.photoImageView)
val View.secondPhotoImageView: ImageView get() = findViewById(R.id.secondPhotoImageView)
val View.equipmentButton: Button get() = findViewById(R.id.equipmentButton)
/**
 * The wrapper ids are typed as plain View, so callers reach only View members such as visibility
 * without a cast.
 */
val View.equipmentWrapperLayout: View get() = findViewById(R.id.equipmentWrapperLayout)
val View.equipmentTextView: TextView get() = findViewById(R.id.equipmentTextView)
val View.equipmentAddressTextView: TextView get() = findViewById(R.id.equipmentAddressTextView)
/**
 * An ImageButton rather than a Button, because the detail screen swaps its drawable when the
 * favourite flag changes.
 */
val View.favoriteButton: ImageButton get() = findViewById(R.id.favoriteButton)
val View.ticketSalesButton: Button get() = findViewById(R.id.ticketSalesButton)
val View.documentsWrapperLayout: View get() = findViewById(R.id.documentsWrapperLayout)
/**
 * A LinearLayout, so callers can add one row per document or organizer to these containers.
 */
val View.documentsLayout: LinearLayout get() = findViewById(R.id.documentsLayout)
val View.organizersWrapperLayout: View get() = findViewById(R.id.organizersWrapperLayout)
val View.organizersLayout: LinearLayout get() = findViewById(R.id.organizersLayout)
val View.relatedActivitiesLayout: View get() = findViewById(R.id.relatedActivitiesLayout)
