/*
 * Builds a Compose Row the same way the column builder does: attributes give the modifier,
 * horizontal arrangement and vertical alignment, and each child map is rendered through UIParser
 * in list order.
 */
package dev.openmobile.ui.components.layouts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import dev.openmobile.ui.utils.UIParser
import dev.openmobile.ui.utils.horizontalArrangementFromJson
import dev.openmobile.ui.utils.parseFromJson
import dev.openmobile.ui.utils.verticalAlignmentFromJson

@Composable
fun UIRow(json: Map<*, *>) {
    // TODO -> Replace those hardcoded string values with some constants
    val children = json["children"] as List<*>?
    val attributes = json["attributes"] as Map<*, *>?
    val modifier = Modifier.parseFromJson(attributes?.get("modifier") as Map<*, *>?)
    // The axes swap relative to the column: here alignment is vertical and arrangement horizontal;
    // absent values become empty strings.
    val verticalAlignment = attributes?.get("verticalAlignment") as String? ?: ""
    val horizontalArrangement = attributes?.get("horizontalArrangement") as String? ?: ""

    val parsedHorizontalArrangement = Arrangement.horizontalArrangementFromJson(horizontalArrangement)
    val parsedVerticalAlignment = Alignment.verticalAlignmentFromJson(verticalAlignment)

    Row(
        modifier = modifier,
        horizontalArrangement = parsedHorizontalArrangement,
        verticalAlignment = parsedVerticalAlignment
    ) {
        // A null or non-map child entry makes the cast throw rather than being skipped.
        children?.forEach { item ->
            UIParser(item as Map<*, *>)
        }
    }
}
