package cat.ajsabadell.sincronitzats.helpers.extensions

import android.widget.ImageView
import androidx.annotation.DrawableRes
import cat.ajsabadell.sincronitzats.helpers.CompletionCallback
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * Load image into view.
 * @param urlPath : (String?) URL that contains image.
 * @param placeholder : (Int?, optional) placeholder drawable resource id. Null by default.
 * @param onSuccess : CompletionCallBack? Callback call when image loaded successfully. Nil by default.
 * @param onError : CompletionCallBack? Callback call when image loading fail. Nil by default.
 */
fun ImageView.loadImage(urlPath: String?, @DrawableRes placeholder: Int? = null, onSuccess: CompletionCallback? = null, onError: CompletionCallback? = null) {
    //To avoid image duplication, first we clean image drawable, so if an error load it will stay empty.
    setImageDrawable(null)

    // With a null URL the view stays empty and neither callback fires.
    urlPath?.let {
        val request  = Picasso.get().load(it)
        (placeholder?.let { request.placeholder(it) } ?: request).into(this, object : Callback{
            override fun onSuccess() {
                // onSuccess is called with null, while onError receives the exception.
                onSuccess?.onCompletion(null)
            }

            override fun onError(ex: Exception?) {
                onError?.onCompletion(ex)
            }
        })
    }
}
