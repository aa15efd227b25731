/*
 * Runs the startup sequence and then opens HomeActivity. It initializes Realm, subscribes to
 * Firebase push topics while the stored flag is unset, and then chains two controller calls
 * through callbacks. The agenda update runs first, then the featured load, and only then does it
 * navigate to HomeActivity.
 */
package cat.ajsabadell.sincronitzats.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.controllers.CulturalAgendaController
import cat.ajsabadell.sincronitzats.controllers.UserController
import cat.ajsabadell.sincronitzats.helpers.CompletionCallback
import cat.ajsabadell.sincronitzats.helpers.Constants
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import io.realm.Realm

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Realm.init has to run before any Realm instance is used, so it comes before the
        // controller calls below.
        Realm.init(this)

        if (!UserController.topicsNotificationsSet(this)) {
            // The flag is set only once the global topic is subscribed, so a failed start retries.
            Firebase.messaging.subscribeToTopic("global").addOnCompleteListener {
                if (it.isSuccessful) {
                    UserController.topicsNotificationsSet(this, true)
                    // Category topics are subscribed only after the global one succeeds. Their
                    // failures are only logged, and since the flag is already set, they are not
                    // retried on a later start.
                    for((key, _) in Constants.CulturalAgenda.categories) {
                        Firebase.messaging.subscribeToTopic(key).addOnCompleteListener {
                            if (!it.isSuccessful) println("ZKW - error topic $key: ${it.exception?.localizedMessage}")
                        }
                    }
                } else {
                    println("ZKW - error topic global: ${it.exception?.localizedMessage}")
                }
            }
        }

        updateActivities()

    }

    private fun updateActivities() {
        CulturalAgendaController.updateCulturalAgendaIfNeeded(this, object: CompletionCallback {
            override fun onCompletion(arg: Any?) {
                if (arg is Pair<*, *>) {
                    // If the first item of the Pair is true, the featured load starts at once;
                    // otherwise it waits 1000 ms. A result that is not a Pair never moves past the
                    // splash.
                    Handler().postDelayed({ updateFeatured() }, if (arg.first as? Boolean == true) 0 else 1000)
                }
            }
        })
    }

    private fun updateFeatured() {
        CulturalAgendaController.loadFeaturedIfNeeded(this, object: CompletionCallback {
            override fun onCompletion(arg: Any?) {
                // The callback ignores its argument, so Home opens however the featured load
                // ended. Calling finish takes the splash off the back stack.
                startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                finish()

            }
        })
    }
}
