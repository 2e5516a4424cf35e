/*
 * Builds a Compose Column from a JSON-like map: optional "attributes" supply the modifier,
 * vertical arrangement and horizontal alignment, and each "children" entry goes back through
 * UIParser, so nested layouts render recursively.
 */
package dev.openmobile.ui.components.layouts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import dev.openmobile.ui.utils.UIParser
import dev.openmobile.ui.utils.horizontalAlignmentFromJson
import dev.openmobile.ui.utils.parseFromJson
import dev.openmobile.ui.utils.verticalArrangementFromJson

@Composable
fun UIColumn(json: Map<*, *>) {
    // TODO -> Replace those hardcoded string values with some constants
    val children = json["children"] as List<*>?
    val attributes = json["attributes"] as Map<*, *>?
    val modifier = Modifier.parseFromJson(attributes?.get("modifier") as Map<*, *>?)
    // When attributes or the key is absent, an empty string is passed to the parser instead.
    val verticalArrangement = attributes?.get("verticalArrangement") as String? ?: ""
    val horizontalAlignment = attributes?.get("horizontalAlignment") as String? ?: ""

    val parsedVerticalArrangement = Arrangement.verticalArrangementFromJson(verticalArrangement)
    val parsedHorizontalAlignment = Alignment.horizontalAlignmentFromJson(horizontalAlignment)

    Column(
        modifier = modifier,
        verticalArrangement = parsedVerticalArrangement,
        horizontalAlignment = parsedHorizontalAlignment
    ) {
        // A missing "children" key renders an empty column; every child present must itself be a
        // map, or the cast throws.
        children?.forEach { item ->
            UIParser(item as Map<*, *>)
        }
    }
}
