/*
 * Robolectric tests of the settings screen. It shows one switch per category, tagged with the
 * category key, with the stored topics checked. Saving stores the checked keys and updates the
 * in-memory topic set kept by the FirebaseMessaging stub. open resets both, stores "music,family"
 * and subscribes "global" too, and only then builds the screen, so it starts from that state.
 */
package cat.ajsabadell.sincronitzats

import android.widget.TextView
import cat.ajsabadell.sincronitzats.activities.UserSettingsActivity
import cat.ajsabadell.sincronitzats.controllers.UserController
import cat.ajsabadell.sincronitzats.helpers.Constants
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UserSettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is the live set held by the messaging singleton. TestHost.start clears it in place, so
     * this reference stays valid.
     */
    private val subscribed = FirebaseMessaging.getInstance().subscribedTopics

    private fun open(): UserSettingsActivity {
        TestHost.start()
        UserController.topics(app, "music,family")
        subscribed.addAll(listOf("global", "music", "family"))
        return Robolectric.buildActivity(UserSettingsActivity::class.java).setup().get()
    }

    @Test fun switchesShowStoredTopicsAndSaveSubscribesTheChanges() {
        val settings = open()
        val keys = Constants.CulturalAgenda.categories.entries.sortedBy { it.value.first }.map { it.key }
        assertEquals(keys, settings.switches().map { it.tag })
        assertEquals(keys.map { app.getString(app.resources.getIdentifier(it, "string", app.packageName)) }, settings.switches().map { it.text.toString() })
        assertEquals(listOf("music", "family"), settings.switches().filter { it.isChecked }.map { it.tag })

        // In sorted order switch 0 is performing_arts and switch 1 is music. Saving joins the
        // checked keys in switch order, keeps "global" subscribed, and closes the screen.
        settings.switches()[0].performClick() // performing_arts on
        settings.switches()[1].performClick() // music off
        settings.tapButton(R.string.save)
        assertEquals("performing_arts,family", UserController.topics(app))
        assertEquals(setOf("global", "performing_arts", "family"), subscribed.toSet())
        assertTrue(settings.isFinishing)
    }

    /**
     * When nothing is checked, saving keeps the stored topics and subscriptions and the screen
     * stays open. A dialog shows the error_min_categories message instead.
     */
    @Test fun saveWithNothingCheckedChangesNothingAndTellsWhy() {
        val settings = open()
        settings.switches().filter { it.isChecked }.forEach { it.performClick() }
        settings.tapButton(R.string.save)
        assertEquals("music,family", UserController.topics(app))
        assertEquals(setOf("global", "music", "family"), subscribed.toSet())
        assertFalse(settings.isFinishing)
        assertEquals(app.getString(R.string.error_min_categories), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }
}
