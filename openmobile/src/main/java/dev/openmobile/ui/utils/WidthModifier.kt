/*
 * A Modifier transform that sets a fixed width; width must be non-null when invoked, or it throws.
 */
package dev.openmobile.ui.utils

import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class WidthModifier(private val width: Dp?) : Function1<Modifier, Modifier> {

    override fun invoke(modifier: Modifier): Modifier {
        return modifier.width(width!!)
    }

}
