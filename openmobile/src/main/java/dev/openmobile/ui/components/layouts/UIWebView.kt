/*
 * Shows a web page inside Compose, driven by a JSON-like map. It reads the modifier and url from
 * "attributes", builds one WebView through AndroidView's factory, and loads the url again in the
 * update callback.
 */
package dev.openmobile.ui.components.layouts

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import dev.openmobile.ui.utils.parseFromJson

@Composable
fun UIWebView(json: Map<*, *>) {
    val attributes: Map<*, *>? = json["attributes"] as Map<*, *>?
    val modifier: Modifier =
        Modifier.parseFromJson(attributes?.get("modifier") as Map<*, *>?)
    val url = (attributes?.get("url") as String?) ?: ""
    // Keying remember on url gives new lambdas when the url changes, but AndroidView runs the
    // factory only once, so later url changes reach the view through update.
    val factory: ((Context) -> WebView) = remember(url) {  {

            WebView(it).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                webViewClient = WebViewClient()
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // Page scripts reach this object under the global name AttributesJSBridge.
                addJavascriptInterface(AttributesJSBridge(), "AttributesJSBridge")
                loadUrl(url)
            }
        }
    }
    // AndroidView runs update right after the factory as well, so the first page load can be
    // requested twice.
    val update : ((WebView) -> Unit) = remember(url) {{ it: WebView ->
        it.loadUrl(url)
    }
    }
    AndroidView(
        factory = factory,
        modifier = modifier,
        update = update
    )
}
