/*
 * Turns a layout JSON string into Compose UI: Layout parses it into nested maps and hands them to
 * UIParser, or shows a fallback text when no string is given. The toMap and toList extensions
 * convert org.json trees recursively, so renderers only deal with Map, List and plain values.
 */
package dev.openmobile.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import dev.openmobile.ui.utils.UIParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows Layout() of the JSON in the extra LAYOUT_ACTIVITY_JSON_PARAM, and closes on the broadcast that
 * UI_DISMISS_INTENT sends.
 */
class LayoutActivity : ComponentActivity() {
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ContextCompat.registerReceiver(
            this, finishReceiver, IntentFilter("dev.openmobile.ui.FINISH_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        setContent { Layout(intent.getStringExtra("LAYOUT_ACTIVITY_JSON_PARAM")) }
    }

    override fun onDestroy() {
        unregisterReceiver(finishReceiver)
        super.onDestroy()
    }
}

@Composable
fun Layout(jsonString: String?) {
    jsonString?.let {
        val data = JSONObject(jsonString)
        val json = data.toMap()
        Log.d("OpenMobileUI", "component -> ${json["type"]}")
        UIParser(json = json)
    } ?: run {
        Text(text = "Json not found")
    }
}

/**
 * Converts at every depth, e.g. {"a":[{"b":1}]} becomes a map of a to a list holding a map of b to
 * 1; JSONObject.NULL values are kept as they are.
 */
fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateBy({ it }, {
    when (val value = get(it)) {
        is JSONArray -> {
            value.toList()
        }

        is JSONObject -> {
            value.toMap()
        }

        else -> value
    }
})


fun JSONArray.toList(): List<Any> = (0 until length()).map {
    when (val value = get(it)) {
        is JSONArray -> {
            value.toList()
        }

        is JSONObject -> {
            value.toMap()
        }

        else -> value
    }
}

@Preview
@Composable
fun DefaultPreview() {

}
