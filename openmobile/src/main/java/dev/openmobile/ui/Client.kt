/*
 * Turns UI actions into Android effects: runAction matches three UIActions constants to launch
 * LayoutActivity, return an Intent for it, or show a toast. Both intent paths use buildIntent,
 * which puts the JSON in the LAYOUT_ACTIVITY_JSON_PARAM extra.
 */
package dev.openmobile.ui

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import dev.openmobile.core.ActionManager
import dev.openmobile.core.ActionType
import dev.openmobile.core.actions.UIActions

/**
 * Client which builds an explicit Activity Intent for LayoutActivity and shows toast messages
 */
class Client(val context: Context) : ActionManager {

    private fun buildAndLaunchIntent(json: String){
        context.startActivity(buildIntent(json))
    }

    private fun buildIntent(json:String) : Intent{
        val intent = Intent(context, LayoutActivity::class.java)
        // The stored context need not be an Activity, and starting an activity from a non-Activity
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("LAYOUT_ACTIVITY_JSON_PARAM",json)
        return intent
    }

    override fun runAction(action: ActionType, attributes : Map<*,*>?): Any? {
        if(action == UIActions.UI_LAUNCH_INTENT){
            attributes?.let {
                // The json attribute must be a String, because a missing or differently typed
                // value makes this cast throw.
                val json = it["json"] as String
                buildAndLaunchIntent(json)
            }
        } else if (action == UIActions.UI_BUILD_INTENT){
            attributes?.let {
                val json = it["json"] as String
                return buildIntent(json)
            }
        } else if (action == UIActions.UI_SHOW_TOAST){
            attributes?.let {
                Log.i("OpenMobile ","Network response :: $it")
                if(attributes.get("message") != null && attributes.get("message") is String){
                    // Posting to the main looper lets this branch be called from any thread; an
                    // absent or non-String message shows fixed fallback text instead.
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post {
                        Toast.makeText(context, (attributes.get("message") as String) , Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post {
                        Toast.makeText(context, "Missing message attribute for Toast Message" , Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        // Reached after launch, toast, unknown actions or null attributes, so only a built intent
        // is ever returned.
        return null
    }

    override suspend fun runFutureAction(action: ActionType, attributes: Map<*, *>?): Any? {
        return super.runFutureAction(action, attributes)
    }
}
