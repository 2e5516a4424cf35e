/*
 * Wraps a ScrollState as a Modifier transform that adds vertical scrolling to whatever Modifier it
 * receives.
 */
package dev.openmobile.ui.utils

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier

internal class VerticalScrollModifier(private val verticalState: ScrollState) : Function1<Modifier, Modifier> {

    override fun invoke(modifier: Modifier): Modifier {
        return modifier.verticalScroll(verticalState)
    }

}
