/*
 * Turns keyword strings and attribute maps into Compose layout values and a Modifier chain. The
 * small when-based mappers turn keywords into Arrangement, Alignment and ContentScale values, and
 * each falls back to a start, top or fit default for unknown input. parseFromJson reads numbers
 * through parseToDouble and builds margin, background, padding, sizing, clipping, click handling
 * and scrolling in that order. It uses modifyIf to attach the optional pieces, and because it runs
 * inside composed, its remember calls belong to the composition that applies the modifier.
 */
package dev.openmobile.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

/**
 * The Arrangement receiver is only a namespace; any keyword not listed, such as "middle", yields
 * Arrangement.Top.
 */
fun Arrangement.verticalArrangementFromJson(arrangement: String): Arrangement.Vertical {
    return when (arrangement) {
        "top" -> Arrangement.Top
        "center" -> Arrangement.Center
        "bottom" -> Arrangement.Bottom
        "space_between" -> Arrangement.SpaceBetween
        "space_around" -> Arrangement.SpaceAround
        "space_evenly" -> Arrangement.SpaceEvenly
        else -> Arrangement.Top
    }
}

fun Arrangement.horizontalArrangementFromJson(arrangement: String): Arrangement.Horizontal {
    return when (arrangement) {
        "start" -> Arrangement.Start
        "center" -> Arrangement.Center
        "end" -> Arrangement.End
        "space_between" -> Arrangement.SpaceBetween
        "space_around" -> Arrangement.SpaceAround
        "space_evenly" -> Arrangement.SpaceEvenly
        else -> Arrangement.Start
    }
}

fun Alignment.Companion.horizontalAlignmentFromJson(alignment: String): Alignment.Horizontal {
    return when (alignment) {
        "start" -> Alignment.Start
        "center" -> Alignment.CenterHorizontally
        "end" -> Alignment.End
        else -> Alignment.Start
    }
}

/**
 * Bottom alignment is reached with the keyword "end", not "bottom"; "bottom" goes to the else
 * branch and yields Top.
 */
fun Alignment.Companion.verticalAlignmentFromJson(alignment: String): Alignment.Vertical {
    return when (alignment) {
        "top" -> Alignment.Top
        "center" -> Alignment.CenterVertically
        "end" -> Alignment.Bottom
        else -> Alignment.Top
    }
}

/**
 * "fill" maps to FillBounds, which stretches the image to the bounds without keeping its aspect
 * ratio; every other keyword gives Fit.
 */
fun ContentScale.Companion.fromString(scale: String): ContentScale {
    return when (scale) {
        "fit" -> ContentScale.Fit
        "fill" -> ContentScale.FillBounds
        else -> ContentScale.Fit
    }
}

/**
 * Only Double and Int are converted, so 12 becomes 12.0, while a Long, a Float or the string "12"
 * gives null even when a default is passed; defaultValue is used only for a null receiver.
 */
fun Any?.parseToDouble(defaultValue: Double? = null): Double? {
    return when (this) {
        null -> defaultValue
        is Double -> this
        is Int -> this.toDouble()
        else -> null
    }
}

fun Modifier.parseFromJson(attributes: Map<*, *>?): Modifier = composed {
    if (attributes == null) return@composed Modifier

    // Dimensions
    val width = attributes["width"].parseToDouble()?.dp
    val height = attributes["height"].parseToDouble()?.dp

    // A missing key gives false, but a value that is present and not a Boolean makes the cast
    // throw ClassCastException.
    val fillMaxHeight = attributes["fillMaxHeight"] as Boolean? ?: false
    val fillMaxWidth = attributes["fillMaxWidth"] as Boolean? ?: false

    // Each side is looked up on its own and defaults to 0 dp, so {"top": 8} gives 8 dp at the top
    // and 0 dp on the other sides.
    val padding = attributes["padding"] as Map<String, Any?>?
    val paddingTop = padding?.get("top").parseToDouble(0.0)!!.dp
    val paddingStart = padding?.get("start").parseToDouble(0.0)!!.dp
    val paddingEnd = padding?.get("end").parseToDouble(0.0)!!.dp
    val paddingBottom = padding?.get("bottom").parseToDouble(0.0)!!.dp

    val margin = attributes["margin"] as Map<String, Any?>?
    val marginTop = margin?.get("top").parseToDouble(0.0)!!.dp
    val marginStart = margin?.get("start").parseToDouble(0.0)!!.dp
    val marginEnd = margin?.get("end").parseToDouble(0.0)!!.dp
    val marginBottom = margin?.get("bottom").parseToDouble(0.0)!!.dp

    // Background
    val backgroundColorString = attributes["backgroundColor"] as String?
    val backgroundColor =
        ComposeColor(
            if (backgroundColorString != null) {
                // ARGB
                android.graphics.Color.parseColor(backgroundColorString)
            } else {
                ComposeColor.Unspecified.hashCode()
            },
        )

    // Rounded Corners
    val rounded = attributes["rounded"].parseToDouble(0.0)!!.dp

    // The action map both enables the click handler and is handed to RunActionOnClick; without it
    // the element is not clickable.
    val action = attributes["action"] as Map<String, Any?>?

    // Scroll
    val verticalScroll = attributes["verticalScroll"] as Boolean? ?: false
    val horizontalScroll = attributes["horizontalScroll"] as Boolean? ?: false

    // Both states are remembered on every composition, whether scrolling is on or not, so the
    // order of remembered slots never changes between recompositions.
    val verticalScrollState = rememberScrollState()
    val horizontalScrollState = rememberScrollState()

    // Margin is applied before background, so the margin area stays unpainted, and padding comes
    // after it, inside the painted area. An explicit height or width is skipped when the matching
    // fill flag is true.
    this.padding(
        start = marginStart,
        top = marginTop,
        end = marginEnd,
        bottom = marginBottom,
    )
        .background(backgroundColor)
        .padding(
            start = paddingStart,
            top = paddingTop,
            end = paddingEnd,
            bottom = paddingBottom,
        )
        .modifyIf(fillMaxHeight) { fillMaxHeight() }
        .modifyIf(fillMaxWidth) { fillMaxWidth() }
        .modifyIf(
            height != null && !fillMaxHeight,
            remember<Modifier.() -> Modifier>(height) { { this.height(height!!) } },
        )
        .modifyIf((width != null && !fillMaxWidth), remember(width) { WidthModifier(width) })
        .clip(RoundedCornerShape(rounded))
        .clickable(
            enabled = action != null,
            onClick = RunActionOnClick(action),
        )
        .modifyIf(verticalScroll, remember(verticalScrollState) { VerticalScrollModifier(verticalScrollState) })
        .modifyIf(horizontalScroll, remember(horizontalScrollState) { HorizontalScrollModifier(horizontalScrollState) })
}

/**
 * When condition is false the receiver comes back unchanged, so a chain keeps going; otherwise the
 * block runs on the current modifier and extends it.
 */
fun Modifier.modifyIf(
    condition: Boolean,
    modify: Modifier.() -> Modifier,
): Modifier {
    return if (condition) modify() else this
}
