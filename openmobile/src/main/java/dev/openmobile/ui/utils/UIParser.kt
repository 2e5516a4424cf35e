/*
 * Renders one decoded JSON map as a Compose component by matching its "type" value to a component
 * and passing that component the whole map.
 */
package dev.openmobile.ui.utils

import android.util.Log

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import dev.openmobile.ui.components.inputs.UIButton
import dev.openmobile.ui.components.inputs.UIImage
import dev.openmobile.ui.components.inputs.UIText
import dev.openmobile.ui.components.layouts.UIColumn
import dev.openmobile.ui.components.layouts.UIRow
import dev.openmobile.ui.components.layouts.UIWebView

@Composable
fun UIParser(json: Map<*, *>) {
    Log.d("UIParser", "json: ${json.get("type")}")
    // Matching uses equality, so the type must be an exact, case-sensitive string. Any other
    // value, including non-strings, falls to else.
    when(json.get("type")) {
        null -> {
            // Both an absent "type" key and an explicit null throw during composition.
            throw Exception("Missing type attribute")
        }
        "column" -> {
            UIColumn(json)
        }
        "row" -> {
            UIRow(json)
        }
        "text" -> {
            UIText(json)
        }
        "image" -> {
            UIImage(json)
        }
        "button" -> {
            UIButton(json)
        }
        "webView" -> {
            UIWebView(json)
        }
        else -> {
            // Unknown types show placeholder text instead of failing.
            Text("Component ${json.get("type")} Not Found")
        }
    }
}
