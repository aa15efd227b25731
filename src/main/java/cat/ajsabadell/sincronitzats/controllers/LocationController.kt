package cat.ajsabadell.sincronitzats.controllers

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri

object LocationController {

    /**
     * Opens a map app on the location, labelled with the name.
     */
    fun navigateTo(location: Location, name: String, context: Context) {
        val point = "${location.latitude},${location.longitude}"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$point?q=$point(${Uri.encode(name)})")))
    }
}
