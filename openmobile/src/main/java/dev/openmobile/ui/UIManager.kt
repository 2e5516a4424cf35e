/*
 * Holds one process-wide ClientManager and runs actions that are described as maps. initialize
 * must be called before client is read, since the lateinit field throws until it is set.
 */
package dev.openmobile.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import dev.openmobile.core.OpenMobileCore
import dev.openmobile.core.actions.OpenMobileActions

object UIManager {
    @SuppressLint("StaticFieldLeak")
    lateinit var client: ClientManager

    fun initialize(context: Context): ClientManager {
        client = ClientManager(context)
        return client
    }

    fun runActionByMap(action: Map<*, *>?) {
        action?.let {
            // A missing type falls back to UI_OPEN_URL, so a map holding only a url in its
            // parameters still opens a page.
            val type = it["type"] as String? ?: "UI_OPEN_URL"
            val parameters = it["parameters"] as Map<*, *>?
            Log.d("open", "click ${parameters}")
            val actionLink = OpenMobileActions.getActionLink(type, parameters)
            actionLink?.let {
                OpenMobileCore.runAction(it)
            } ?: run {
                Log.i("OpenMobile ", "runAction couldn't find the actionLink from type :: $type and params: $parameters")
            }
        }
    }
}
