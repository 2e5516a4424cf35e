package dev.openmobile.ui.components.layouts

import android.webkit.JavascriptInterface
import dev.openmobile.ui.UIManager
import dev.openmobile.ui.toMap
import org.json.JSONObject

/**
 * Lets a page in UIWebView run an action map, given as JSON text, as a button's "action" runs:
 * AttributesJSBridge.runAction('{"type":"UI_SHOW_TOAST","parameters":{"message":"hi"}}').
 */
class AttributesJSBridge {
    @JavascriptInterface
    fun runAction(action: String) {
        UIManager.runActionByMap(JSONObject(action).toMap())
    }
}
