/*
 * Handles the UI action types given to runAction by routing each one to a private helper that
 * launches a layout screen, builds an action intent, shows a toast, opens a URL or broadcasts a
 * finish request. Layouts travel as a JSON string extra to LayoutActivity and actions as a JSON
 * string extra to ActionIntentActivity, so each screen rebuilds its content from that string.
 * openUrl reuses the layout path by wrapping the url in a fixed web view layout. Only
 * UI_BUILD_INTENT can return a value; every other branch ends with null.
 */
package dev.openmobile.ui

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.Composable
import dev.openmobile.core.ActionManager
import dev.openmobile.core.ActionType
import dev.openmobile.core.actions.UIActions
import dev.openmobile.ui.utils.UIParser
import org.json.JSONObject

class ClientManager(private val context: Context) : ActionManager {
    override fun runAction(action: ActionType, parameters: Map<*, *>?): Any? {
        when (action) {
            UIActions.UI_LAUNCH_INTENT -> {
                parameters?.let {
                    Log.i("OpenMobile ", "UI_LAUNCH_INTENT parameters :: $it")
                    buildAndLaunchIntent(json = it["json"] as String)
                }
            }

            UIActions.UI_BUILD_INTENT -> {
                parameters?.let {
                    Log.i("OpenMobile ", "UI_BUILD_INTENT parameters :: $it")
                    // The intent is returned, not started, so the caller chooses when to launch
                    // it; it is null when the parameters hold no action.
                    return buildActionIntent(it)
                }
            }

            UIActions.UI_SHOW_TOAST -> {
                parameters?.let {
                    Log.i("OpenMobile ", "UI_SHOW_TOAST parameters :: $it")
                    showToast(it["message"])
                }
            }

            UIActions.UI_DISMISS_INTENT -> {
                dismissIntent()
            }

            UIActions.UI_OPEN_URL -> {
                parameters?.get("url")?.let {
                    Log.i("OpenMobile ", "UI_OPEN_URL parameters :: $it")
                    openUrl(it as String)
                } ?: Log.i("OpenMobile ", "Missing parameter url")
            }
        }
        return null
    }

    @Composable
    fun renderComponent(json: Map<*, *>) {
        UIParser(json = json)
    }

    private fun buildAndLaunchIntent(json: String) {
        val intent = buildLayoutIntent(json)
        context.startActivity(intent)
    }

    private fun buildLayoutIntent(json: String): Intent {
        val intent = Intent(context, LayoutActivity::class.java)
        // Needed because context may not be an Activity, and starting an activity from any other
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("LAYOUT_ACTIVITY_JSON_PARAM", json)
        return intent
    }

    private fun buildActionIntent(parameters: Map<*, *>): Intent? {
        parameters["action"]?.let {
            Log.i("OpenMobile ", "action parameters :: $it")
            val intent = Intent(context, ActionIntentActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The action JSON is passed on unparsed; ActionIntentActivity turns it into a map when
            // it starts.
            intent.putExtra(ActionIntentActivity.INTENT_ACTIVITY_ACTION, it as String)
            return intent
        }
        return null
    }


    private fun showToast(message: Any?) {
        if (message != null && message is String) {
            // Posting to the main looper lets runAction be called from any thread, since a Toast
            // must be shown on a thread with a Looper.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(
                    context,
                    "Missing message attribute for Toast Message",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    // Wraps the url in a full-screen web view layout and launches it
    private fun openUrl(value: String) {
        // JSONObject.quote escapes and wraps the url in quotes, so quotes or backslashes in it
        // cannot break the layout JSON.
        val webview = """
            {
              "type": "column",
              "attributes": {
                "modifier": {
                  "backgroundColor": "#F7F4EA",
                  "fillMaxHeight": true,
                  "fillMaxWidth": true
                },
                "verticalArrangement": "top",
                "horizontalAlignment": "center"
              },
              "children": [
                {
                  "type": "webView",
                  "attributes": {
                    "modifier": {
                      "fillMaxHeight": true,
                      "fillMaxWidth": true
                    },
                    "url": ${JSONObject.quote(value)}
                  }
                }
              ]
            }

        """.trimIndent()
        buildAndLaunchIntent(webview)
    }

    private fun dismissIntent() {
        val intent = Intent()
        intent.setAction("dev.openmobile.ui.FINISH_ACTIVITY")
        // Sent through the context of UIManager.client, the most recently initialized
        // ClientManager, rather than this instance's own context.
        UIManager.client.context.sendBroadcast(intent)
    }


}
