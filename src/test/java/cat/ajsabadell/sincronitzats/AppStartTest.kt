/*
 * Launches the app under Robolectric and checks two start-up duties. It checks the Firebase topic
 * subscription, which must succeed once and is then not repeated. It also checks that the manifest
 * registers the app's messaging service for the messaging event.
 */
package cat.ajsabadell.sincronitzats

import android.content.Intent
import cat.ajsabadell.sincronitzats.activities.HomeActivity
import cat.ajsabadell.sincronitzats.controllers.UserController
import cat.ajsabadell.sincronitzats.helpers.Constants
import cat.ajsabadell.sincronitzats.helpers.MyFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before fun start() = TestHost.start()

    @Test fun startsAtSplashReachesHomeAndSubscribesTopicsOnlyOnce() {
        // A start whose subscription fails (e.g. offline) leaves it for the next start.
        FirebaseMessaging.getInstance().failure = java.io.IOException("SERVICE_NOT_AVAILABLE")
        assertFalse(UserController.topicsNotificationsSet(TestHost.launchApp()))
        FirebaseMessaging.getInstance().failure = null
        val home = TestHost.launchApp()
        assertEquals(HomeActivity::class.java.name, home.intent.component?.className)
        // Holds the live list of subscribed topics; after clearing it, a third launch must add
        // nothing, because the flag is already set.
        val subscribed = FirebaseMessaging.getInstance().subscribedTopics
        // Expects the "global" topic plus one topic for every key in
        // Constants.CulturalAgenda.categories.
        assertEquals(setOf("global") + Constants.CulturalAgenda.categories.keys, subscribed.toSet())
        assertTrue(UserController.topicsNotificationsSet(home))

        subscribed.clear()
        TestHost.launchApp()
        assertEquals(setOf<String>(), subscribed.toSet())
    }

    @Test fun messagingServiceIsRegistered() {
        val app = RuntimeEnvironment.getApplication()
        // Asks the package manager which of the app's own services answer the messaging event
        // intent; exactly one must match.
        val services = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(listOf(MyFirebaseMessagingService::class.java.name), services.map { it.serviceInfo.name })
    }
}
