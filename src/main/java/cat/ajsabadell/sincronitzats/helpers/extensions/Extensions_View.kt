/*
 * Defers a callback until the first global layout pass that gives the view positive width and
 * height, then unregisters the listener so the callback runs once.
 */
package cat.ajsabadell.sincronitzats.helpers.extensions

import android.view.View
import android.view.ViewTreeObserver

fun View.afterMeasured(f: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}
