/*
 * Shows one Equipment as a header card. Assigning equipment fills the inflated
 * view_equipment_header layout: each non-empty text field is written into its view, and the
 * wrapper of each empty field is hidden. The photo loads only when imagePath is present; otherwise
 * the second name label takes its place. Click listeners on the phone, email, web, virtual tour
 * and map buttons read equipment when clicked, so they act on the latest value assigned.
 * containerView must be set, and measured, before equipment is assigned for the photo to be sized
 * against it.
 */
package cat.ajsabadell.sincronitzats.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.controllers.LocationController
import cat.ajsabadell.sincronitzats.helpers.extensions.loadImage
import cat.ajsabadell.sincronitzats.helpers.extensions.open
import cat.ajsabadell.sincronitzats.helpers.extensions.openInMailer
import cat.ajsabadell.sincronitzats.helpers.extensions.phone
import cat.ajsabadell.sincronitzats.models.Equipment

class EquipmentHeaderView : LinearLayout {

    /**
     * Read only inside the equipment setter, to size the photo to half its measured height.
     * Assigning it after equipment resizes nothing.
     */
    var containerView: View? = null

    /**
     * Setting null stores it but leaves every view as it was. A non-null value sets the visibility
     * of each section again, so reassigning hides sections the new value lacks.
     */
    var equipment: Equipment? = null
    set(value) {
        field = value
        if (value != null) {
            containerView?.let {
                // The photo is resized only when its params are ConstraintLayout params. For
                // example, a container measured at 1200 px gives a 600 px photo, while a container
                // not yet measured reports 0 and gives a height of 0.
                val params = findViewById<ImageView>(R.id.photoImageView).layoutParams as? ConstraintLayout.LayoutParams
                if (params != null) {
                    params.height = it.measuredHeight / 2
                    // Assigning the params back, rather than only mutating them, makes the view
                    // request a new layout.
                    findViewById<ImageView>(R.id.photoImageView).layoutParams = params
                }
            }

            findViewById<TextView>(R.id.nameTextView2).visibility = View.GONE
            // With an image, the photo wrapper shows and the second name label hides. Without one,
            // the second label stands in for the photo.
            if (!value.imagePath.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.photoImageView).loadImage(value.imagePath)
                findViewById<ConstraintLayout>(R.id.photoImageViewWrapperLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.nameTextView2).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.photoImageViewWrapperLayout).visibility = View.GONE
                findViewById<TextView>(R.id.nameTextView2).visibility = View.VISIBLE
            }

            // Both name labels get the name. A null or empty name keeps whatever text they already
            // held, even text from an earlier equipment.
            if (!value.name.isNullOrEmpty()) {
                nameTextViews.forEach { it.text = value.name }
            }

            // Each section below follows the same rule: a non-empty value is written and its
            // wrapper shown, while a null or empty value hides the whole wrapper.
            if (!value.fullAddress.isNullOrEmpty()) {
                findViewById<TextView>(R.id.addressTextView).text = value.fullAddress
                findViewById<LinearLayout>(R.id.addressWrapperLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.addressWrapperLayout).visibility = View.GONE
            }

            if (!value.schedule.isNullOrEmpty()) {
                findViewById<TextView>(R.id.scheduleTextView).text = value.schedule
                findViewById<ConstraintLayout>(R.id.scheduleWrapperLayout).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.scheduleWrapperLayout).visibility = View.GONE
            }

            if (!value.moreInfo.isNullOrEmpty()) {
                findViewById<TextView>(R.id.moreInfoTextView).text = value.moreInfo
                findViewById<ConstraintLayout>(R.id.moreInfoWrapperLayout).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.moreInfoWrapperLayout).visibility = View.GONE
            }


            // Contact buttons show the raw value as their label, the same string their click
            // listeners later pass on.
            if (!value.phone.isNullOrEmpty()) {
                findViewById<Button>(R.id.phoneButton).text = value.phone
                findViewById<LinearLayout>(R.id.phoneWrapperLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.phoneWrapperLayout).visibility = View.GONE
            }

            if (!value.email.isNullOrEmpty()) {
                findViewById<Button>(R.id.emailButton).text = value.email
                findViewById<LinearLayout>(R.id.emailWrapperLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.emailWrapperLayout).visibility = View.GONE
            }

            if (!value.web.isNullOrEmpty()) {
                findViewById<Button>(R.id.goToWebButton).text = value.web
                findViewById<LinearLayout>(R.id.webWrapperLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.webWrapperLayout).visibility = View.GONE
            }

            if (!value.virtualTour.isNullOrEmpty()) {
                findViewById<Button>(R.id.virtualTourButton).text = value.virtualTour
                findViewById<LinearLayout>(R.id.virtualTourWrapperLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.virtualTourWrapperLayout).visibility = View.GONE
            }

            // The map button needs both coordinates; having only one hides it.
            if (value.latitude != null && value.longitude != null) {
                findViewById<Button>(R.id.goToMapButton).visibility = View.VISIBLE
            } else {
                findViewById<Button>(R.id.goToMapButton).visibility = View.GONE
            }
        }
    }


    /**
     * Holds both name labels so the setter can write the name to each. Every constructor assigns
     * it because it has no initializer.
     */
    private val nameTextViews: List<TextView>

    constructor(context: Context) : super(context) {
        // Attaching the layout to this view is what lets the findViewById calls below and in the
        // setter find its children.
        LayoutInflater.from(context).inflate(R.layout.view_equipment_header, this, true)
        nameTextViews = listOf(findViewById(R.id.nameTextView1), findViewById(R.id.nameTextView2))

        // Each listener reads equipment on every click rather than capturing it now. It does
        // nothing while equipment or the field it reads is null.
        findViewById<Button>(R.id.phoneButton).setOnClickListener {
            equipment?.phone?.let {
                it.phone(context)
            }
        }

        findViewById<Button>(R.id.emailButton).setOnClickListener {
            equipment?.email?.let {
                it.openInMailer(context)
            }
        }

        // Web and virtual tour links open only when the context is an Activity; with any other
        // context the click does nothing.
        findViewById<Button>(R.id.goToWebButton).setOnClickListener {
            equipment?.web?.let {
                (context as? Activity)?.open(it, true)
            }
        }

        findViewById<Button>(R.id.virtualTourButton).setOnClickListener {
            equipment?.virtualTour?.let {
                (context as? Activity)?.open(it, true)
            }
        }

        // Navigation uses equipment.location, so a null location makes the click do nothing. It
        // passes an empty name when name is null.
        findViewById<Button>(R.id.goToMapButton).setOnClickListener {
            equipment?.location?.let {
                LocationController.navigateTo(it, equipment?.name ?: "", context)
            }
        }
    }

    /**
     * Same setup as the context-only constructor, used when the view is inflated from XML with
     * attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_equipment_header, this, true)
        nameTextViews = listOf(findViewById(R.id.nameTextView1), findViewById(R.id.nameTextView2))

        findViewById<Button>(R.id.phoneButton).setOnClickListener {
            equipment?.phone?.let {
                it.phone(context)
            }
        }

        findViewById<Button>(R.id.emailButton).setOnClickListener {
            equipment?.email?.let {
                it.openInMailer(context)
            }
        }

        findViewById<Button>(R.id.goToWebButton).setOnClickListener {
            equipment?.web?.let {
                (context as? Activity)?.open(it, true)
            }
        }

        findViewById<Button>(R.id.virtualTourButton).setOnClickListener {
            equipment?.virtualTour?.let {
                (context as? Activity)?.open(it, true)
            }
        }

        findViewById<Button>(R.id.goToMapButton).setOnClickListener {
            equipment?.location?.let {
                LocationController.navigateTo(it, equipment?.name ?: "", context)
            }
        }
    }

    /**
     * Same setup again, also passing the default style attribute to LinearLayout.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_equipment_header, this, true)
        nameTextViews = listOf(findViewById(R.id.nameTextView1), findViewById(R.id.nameTextView2))

        findViewById<Button>(R.id.phoneButton).setOnClickListener {
            equipment?.phone?.let {
                it.phone(context)
            }
        }

        findViewById<Button>(R.id.emailButton).setOnClickListener {
            equipment?.email?.let {
                it.openInMailer(context)
            }
        }

        findViewById<Button>(R.id.goToWebButton).setOnClickListener {
            equipment?.web?.let {
                (context as? Activity)?.open(it, true)
            }
        }

        findViewById<Button>(R.id.virtualTourButton).setOnClickListener {
            equipment?.virtualTour?.let {
                (context as? Activity)?.open(it, true)
            }
        }

        findViewById<Button>(R.id.goToMapButton).setOnClickListener {
            // As in the other constructors, the name is read again at click time, so it matches
            // the equipment whose location is used.
            equipment?.location?.let {
                LocationController.navigateTo(it, equipment?.name ?: "", context)
            }
        }
    }
}
