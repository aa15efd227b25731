/*
 * Checks the favourites screen end to end under Robolectric. Toggling the flag on an activity's
 * detail screen and resuming the favourites screen must add or remove that activity from its list.
 * The empty view must show exactly when the list is empty.
 */
package cat.ajsabadell.sincronitzats

import android.view.View
import cat.ajsabadell.sincronitzats.activities.ActivityActivity
import cat.ajsabadell.sincronitzats.activities.FavoritesActivity
import cat.ajsabadell.sincronitzats.views.HeaderGridView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    @Before fun start() = TestHost.start()

    /**
     * Waits for the detail's header with its favourite button, toggles it and finishes the screen,
     * as a user going back would.
     */
    private fun ActivityActivity.toggleFavorite() {
        TestHost.idleUntil { findViewById<View>(R.id.favoriteButton) != null }
        findViewById<View>(R.id.favoriteButton).performClick()
        finish()
    }

    @Test fun listsActivitiesToggledOnTheDetailScreen() {
        val home = TestHost.launchApp()
        home.tapButton(R.string.favorites)
        val favorites = home.opened(FavoritesActivity::class.java)
        val empty = favorites.findViewById<View>(R.id.emptyView)
        assertEquals(listOf<String>(), favorites.listed())
        assertEquals(View.VISIBLE, empty.visibility)

        // Position 2 is the first item after Home's header row, the cinema activity.
        home.findViewById<HeaderGridView>(R.id.gridView).performItemClick(null, 2, 2)
        home.opened(ActivityActivity::class.java).toggleFavorite()
        // The favourites list is reloaded when the screen resumes, so it must be resumed to see
        // the change.
        resume(favorites)
        assertEquals(listOf("Cinema en família: cicle de diumenge"), favorites.listed())
        assertEquals(View.GONE, empty.visibility)

        // Position 0 opens the first listed favourite; this grid has no header cells ahead of it.
        favorites.findViewById<HeaderGridView>(R.id.gridView).performItemClick(null, 0, 0)
        val detail = favorites.opened(ActivityActivity::class.java)
        assertEquals(50103, detail.intent.getIntExtra("id", 0))
        detail.toggleFavorite()
        resume(favorites)
        assertEquals(listOf<String>(), favorites.listed())
        assertEquals(View.VISIBLE, empty.visibility)
    }
}
