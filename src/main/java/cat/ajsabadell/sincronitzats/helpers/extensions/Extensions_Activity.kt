package cat.ajsabadell.sincronitzats.helpers.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import cat.ajsabadell.sincronitzats.helpers.CompletionCallback

fun Activity.showKeyboard() {
    // Runs on the UI thread so it can be called from any thread. This toggles the keyboard rather
    // than forcing a state, so calling it while the keyboard is already up may hide it.
    runOnUiThread {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
}

fun Activity.hideKeyboard() {
    runOnUiThread {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Also a toggle. HIDE_IMPLICIT_ONLY leaves a keyboard the user opened explicitly on
        // screen.
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
    }
}

/**
 * Open URL.
 * @param urlPath : (String) url string to be open.
 * @param insideApp : (Boolean) currently ignored. Default false.
 */
fun Activity.open(urlPath: String, insideApp: Boolean = false) {
    // An empty URL launches nothing and returns quietly.
    if (urlPath.isEmpty()) return

    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(urlPath)
    // Throws ActivityNotFoundException when no installed app handles the URI.
    startActivity(intent)
}

/**
 * Show progress bar
 */
fun Activity.showWaiting() {
    runOnUiThread {
        // The tag is the only way the bar is found again. hideWaiting looks up the same string, so
        // the two must match.
        var progressBar = findViewById<View>(android.R.id.content).findViewWithTag<View>("ob_progress_bar") as ProgressBar?
        if (progressBar == null) {
            progressBar = ProgressBar(this, null)
            progressBar.tag = "ob_progress_bar"
            progressBar.isIndeterminate = true

            val rl = findViewById<View>(android.R.id.content) as ViewGroup
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val holder = RelativeLayout(this)
            holder.gravity = Gravity.CENTER
            holder.addView(progressBar)
            // A full-size RelativeLayout holder centres the bar over whatever layout the activity
            // uses.
            rl.addView(holder, params)

            // Brought to the front so the holder draws above views added after it.
            holder.bringToFront()
        }
        progressBar.visibility = View.VISIBLE
        // Blocks every touch on the window until hideWaiting clears the flag.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}

/**
 * Hide progress bar
 */
fun Activity.hideWaiting() {
    runOnUiThread {
        val progressBar = findViewById<View>(android.R.id.content).findViewWithTag<View>("ob_progress_bar") as ProgressBar?
        progressBar?.visibility = View.GONE
        // The flag is cleared even when no bar exists, so calling this without showWaiting still
        // restores touches.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}

/**
 * Display an alert with a message using AlertDialog.
 * @param message : (Int) message alert body string resource id.
 * @param icon : (Int) message alert icon resource id. System drawable by default. ej. R.drawable.my_icon.
 * @param positiveAction (optional) : CompletionCallback? action for the positive button listener.
 * @param positiveTextId (optional): (Int?) text resource id for positive button. By default android.R.string.yes will be displayed.
 * @param negativeAction (optional) : CompletionCallback? action for the negative button listener.
 * @param negativeTextId (optional): (Int?) text resource id for negative button. By default android.R.string.no will be displayed.
 */
fun Activity.showMessage(@StringRes message: Int,
                         @DrawableRes icon: Int = android.R.drawable.ic_dialog_info,
                         positiveAction: CompletionCallback? = null,
                         @StringRes positiveTextId: Int? = null,
                         negativeAction: CompletionCallback? = null,
                         @StringRes negativeTextId: Int? = null) {
    // Resolves the resource first, so all dialog building stays in the String overload.
    showMessage(getString(message), icon, positiveAction, positiveTextId, negativeAction, negativeTextId)

}

/**
 * Display an alert with a message using AlertDialog.
 * @param message : (String) message alert body.
 * @param icon : (Int) message alert icon resource id. System drawable by default. ej. R.drawable.my_icon.
 * @param positiveAction (optional) : CompletionCallback? action for the positive button listener.
 * @param positiveTextId (optional): (Int?) text resource id for positive button. By default android.R.string.yes will be displayed.
 * @param negativeAction (optional) : CompletionCallback? action for the negative button listener.
 * @param negativeTextId (optional): (Int?) text resource id for negative button. By default android.R.string.no will be displayed.
 */
fun Activity.showMessage(message: String,
                         @DrawableRes icon: Int = android.R.drawable.ic_dialog_info,
                         positiveAction: CompletionCallback? = null,
                         @StringRes positiveTextId: Int? = null,
                         negativeAction: CompletionCallback? = null,
                         @StringRes negativeTextId: Int? = null) {

    runOnUiThread {

        val positiveText = positiveTextId ?: android.R.string.yes
        val builder = AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positiveText) { _, _ -> positiveAction?.onCompletion(null) }
                .setIcon(icon)

        // The negative button appears only when an action or a text id is given. With neither, the
        // dialog has a single button.
        if (negativeAction != null || negativeTextId != null) {
            builder.setNegativeButton(negativeTextId ?: android.R.string.no) { _, _ -> negativeAction?.onCompletion(null) }
        }

        // A finishing activity gets no dialog, and the message is dropped without notice.
        if (!isFinishing) {
            builder.show()
        }
    }
}
