/*
 * Renders a JSON-described button: it reads colours, corner radius, border and modifier from the
 * "attributes" map, wraps the "action" map in a click callback, and hands the "child" map back to
 * UIParser for the button's content. Both "attributes" and "child" must be maps, or the casts
 * throw.
 */
package dev.openmobile.ui.components.inputs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import dev.openmobile.ui.UIManager
import dev.openmobile.ui.utils.UIParser
import dev.openmobile.ui.utils.parseFromJson
import dev.openmobile.ui.utils.parseToDouble

@Composable
fun UIButton(json: Map<*, *>) {
    val attributes: Map<*, *> = json["attributes"] as Map<*, *>
    val child: Map<*, *> = json["child"] as Map<*, *>

    // A present colour string goes through android.graphics.Color.parseColor, which throws on text
    // it cannot parse.
    val color = Color((attributes["color"] as String?)?.let { colorStr ->
        android.graphics.Color.parseColor(
            colorStr
        )
    } ?: Color.Black.hashCode())

    val rounded: Double = attributes["rounded"].parseToDouble(0.0)!!

    val borderColor = Color(
        (attributes["borderColor"] as String?)?.let {
            android.graphics.Color.parseColor(it)
        } ?: Color.Transparent.hashCode()
    )

    val borderWidth: Double = attributes["borderWidth"].parseToDouble(0.0)!!

    val modifier: Modifier = Modifier.parseFromJson(
        attributes["modifier"] as Map<*, *>?
    )

    val action = runAction(json["action"] as Map<*, *>?)

    // RoundedCornerShape(Float) takes pixels while borderWidth is converted to dp, so a value of 8
    // gives an 8px radius but an 8dp border.
    Button(
        onClick = action,
        modifier = modifier,
        shape = RoundedCornerShape(rounded.toFloat()),
        border = BorderStroke(borderWidth.dp, borderColor),
        colors = ButtonDefaults.buttonColors(backgroundColor = color),
    ) {
        UIParser(child)
    }
}

/**
 * Defers the action until click by capturing the map in a lambda; a null map is still passed
 * through to UIManager.runActionByMap.
 */
fun runAction(attributes: Map<*, *>?): (() -> Unit) {
    return {
        UIManager.runActionByMap(attributes)
    }
}
