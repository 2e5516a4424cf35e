/*
 * Shows a remote image from the "url" attribute through Coil's AsyncImage, with optional scale,
 * description and modifier taken from the "attributes" map. When "url" is missing, a fixed
 * placeholder URL is loaded.
 */
package dev.openmobile.ui.components.inputs

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import dev.openmobile.ui.utils.fromString
import dev.openmobile.ui.utils.parseFromJson

@Composable
fun UIImage(json: Map<*, *>) {
    val attributes = json["attributes"] as Map<*, *>

    val url = attributes["url"] as String? ?: "https://via.placeholder.com/150"
    // A missing scale becomes an empty string, which is still passed on to
    // ContentScale.fromString.
    val contentScale = attributes["contentScale"] as String? ?: ""
    val contentDescription = attributes["contentDescription"] as String? ?: ""
    val modifier: Modifier = Modifier.parseFromJson(attributes["modifier"] as Map<*, *>?)

    AsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = ContentScale.fromString(
            contentScale
        )
    )
}
