/*
 * Runs an action handed over as a JSON string in an intent extra, then closes at once, so it shows
 * no UI of its own. The JSON holds a type and parameters, which OpenMobileActions.getActionLink
 * turns into a link for OpenMobileCore.runAction.
 */
package dev.openmobile.ui

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import dev.openmobile.core.OpenMobileCore
import dev.openmobile.core.actions.OpenMobileActions
import org.json.JSONObject

class ActionIntentActivity : ComponentActivity() {

    companion object {
        const val INTENT_ACTIVITY_ACTION = "INTENT_ACTIVITY_ACTION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = intent.extras
        bundle?.getString(INTENT_ACTIVITY_ACTION)?.let {
            val actionMap = JSONObject(it).toMap()
            Log.i("OpenMobile ", "actionMap :: ${actionMap}")
            val type = actionMap["type"]
            if (type != null) {
                val parameters = actionMap["parameters"] as Map<*, *>?
                OpenMobileActions.getActionLink(type as String, parameters)?.let {
                    OpenMobileCore.runAction(it)
                }
            }
        }

        // Reached whether or not an action was found and run.
        finish()

    }

}
