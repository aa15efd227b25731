/*
 * Shows one switch per cultural-agenda category and keeps Firebase messaging topic subscriptions
 * in step with the switches left on. onCreate reads the current topics as a comma-separated list
 * and checks matching switches; save compares the checked set with that list, unsubscribes and
 * subscribes the differences, and passes the new joined list to UserController.
 */
package cat.ajsabadell.sincronitzats.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SwitchCompat
import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.controllers.UserController
import cat.ajsabadell.sincronitzats.helpers.Constants
import cat.ajsabadell.sincronitzats.helpers.extensions.getResourceString
import cat.ajsabadell.sincronitzats.helpers.extensions.showMessage
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging

class UserSettingsActivity : BaseActivity() {
    /**
     * Topics held when the screen opened; save works out additions and removals against this list.
     */
    private lateinit var topics: List<String>
    private val categorySwitches: MutableList<SwitchCompat> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_settings)
        topics = UserController.topics(this).split(",")

        // Switches appear ordered by the first element of each category value's pair, not in map
        // order.
        val categories = Constants.CulturalAgenda.categories.toList().sortedBy { it.second.first }
        // Switches built with this themed context take the button style without a layout file.
        val wrapper = ContextThemeWrapper(this, R.style.AppTheme_Document_Button_Theme)
        for ((key, _) in categories) {
            val categorySwitch = SwitchCompat(wrapper)
            categorySwitch.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            categorySwitch.text = key.getResourceString(this)
            // The category key is kept as the tag, and save reads it back as the topic name.
            categorySwitch.tag = key
            categorySwitch.isChecked = topics.contains(key)
            categorySwitches.add(categorySwitch)
            findViewById<LinearLayout>(R.id.categoriesLinearLayout).addView(categorySwitch)
        }
    }

    fun goBack(view: View) {
        finish()
    }

    fun save(view: View) {
        val selectedTopics = categorySwitches.filter { it.isChecked }.map { it.tag as? String }.toMutableList()
        // At least one category must stay on; with none checked nothing changes and an error
        // message is shown.
        if (selectedTopics.count() > 0) {
            for (topic in topics.filter { !selectedTopics.contains(it) }) {
                println("JRM - remove topic: $topic")
                // Topic changes finish asynchronously; a failed unsubscribe puts the topic back in
                // the selection and writes the list again.
                Firebase.messaging.unsubscribeFromTopic(topic).addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        println("JRM - error unsubscribe topic $topic: ${task.exception?.localizedMessage}")
                        selectedTopics.add(topic)
                        UserController.topics(this, selectedTopics.joinToString(","))
                    }
                }
            }
            for (topic in selectedTopics.filterIsInstance<String>().filter { !topics.contains(it) }) {
                println("JRM - add topic: $topic")
                Firebase.messaging.subscribeToTopic(topic).addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        println("JRM - error subscribe topic $topic: ${task.exception?.localizedMessage}")
                        selectedTopics.remove(topic)
                        UserController.topics(this, selectedTopics.joinToString(","))
                    }
                }
            }
            // Written at once with the intended selection; failure callbacks can arrive after this
            // and after finish, replacing it.
            UserController.topics(this, selectedTopics.joinToString(","))
            finish()
        } else {
            showMessage(R.string.error_min_categories)
        }
    }
}
