/*
 * Receives Firebase messaging token refreshes and only passes each token to the base class.
 */
package cat.ajsabadell.sincronitzats.helpers

import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

}
