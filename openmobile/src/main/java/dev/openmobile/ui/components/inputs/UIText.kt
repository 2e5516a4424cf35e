/*
 * Renders a JSON-described Text by mapping each entry in the "attributes" map to a Compose Text
 * parameter. Entries that are missing fall back to defaults. String options go through the small
 * when-based helpers below, where any unknown or null value takes the else branch.
 */
package dev.openmobile.ui.components.inputs

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import dev.openmobile.ui.utils.parseFromJson
import dev.openmobile.ui.utils.parseToDouble

@Composable
fun UIText(json: Map<*, *>) {
    val attributes = json["attributes"] as Map<*, *>

    val color = Color((attributes["color"] as String?)?.let { colorStr ->
        android.graphics.Color.parseColor(
            colorStr
        )
    } ?: Color.Black.hashCode())

    val text: String = attributes["text"] as String? ?: ""

    // Missing size falls back to 16.0, so the default is 16.sp.
    val fontSize = attributes["fontSize"].parseToDouble(16.0)!!.sp

    val fontStyle = getFontStyle(attributes["fontStyle"] as String?)
    // The weight must arrive as an Int, so a Double such as 700.0 fails the cast; Compose's
    // FontWeight also rejects values outside 1..1000.
    val fontWeight: FontWeight = FontWeight((attributes["fontWeight"] as Int?) ?: FontWeight.Normal.weight)
    // Only Int spacing is accepted and read as sp; absent means Unspecified, leaving the theme's
    // spacing.
    val letterSpacing = ((attributes["letterSpacing"] as Int?)?.sp) ?: TextUnit.Unspecified
    val textDecoration = getTextDecoration(attributes["textDecoration"] as String?)
    val textAlign = getTextAlign(attributes["textAlign"] as String?)
    // No fallback is passed here, so a missing or unparsable height yields null and becomes
    // Unspecified.
    val lineHeight: TextUnit =
        attributes["lineHeight"].parseToDouble()?.sp
            ?: TextUnit.Unspecified
    val overflow = getTextOverflow(attributes["overflow"] as String?)
    val softWrap: Boolean = attributes["softWrap"] as Boolean? ?: true
    // Int.MAX_VALUE means no line limit unless the JSON sets one.
    val maxLines: Int = attributes["maxLines"] as Int? ?: Int.MAX_VALUE
    val modifier: Modifier = Modifier.parseFromJson(attributes["modifier"] as Map<*, *>?)

    Text(
        modifier = modifier,
        text = text,
        color = color,
        fontSize = fontSize,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
    )
}

/**
 * "normal" and every unknown value both give Normal, so only "italic" changes the result.
 */
fun getFontStyle(value: String?): FontStyle {
    return when (value) {
        "normal" -> FontStyle.Normal
        "italic" -> FontStyle.Italic
        else -> FontStyle.Normal
    }
}

fun getTextDecoration(value: String?): TextDecoration {
    return when (value) {
        "underline" -> TextDecoration.Underline
        "lineThrough" -> TextDecoration.LineThrough
        else -> TextDecoration.None
    }
}

/**
 * The fallback is Left rather than Start, so missing alignment stays on the left even in
 * right-to-left layouts.
 */
fun getTextAlign(value: String?): TextAlign {
    return when (value) {
        "center" -> TextAlign.Center
        "justify" -> TextAlign.Justify
        "end" -> TextAlign.End
        "left" -> TextAlign.Left
        "right" -> TextAlign.Right
        "start" -> TextAlign.Start
        else -> TextAlign.Left
    }
}

/**
 * Unknown or null overflow clips, the same as "clip".
 */
fun getTextOverflow(value: String?): TextOverflow {
    return when (value) {
        "clip" -> TextOverflow.Clip
        "ellipsis" -> TextOverflow.Ellipsis
        "visible" -> TextOverflow.Visible
        else -> TextOverflow.Clip
    }
}
