/*
 * Wraps a ScrollState as a Modifier transform that adds horizontal scrolling to whatever Modifier
 * it receives.
 */
package dev.openmobile.ui.utils

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.ui.Modifier

internal class HorizontalScrollModifier(private val horizontalState: ScrollState) : Function1<Modifier, Modifier> {

    override fun invoke(modifier: Modifier): Modifier {
        return modifier.horizontalScroll(horizontalState)
    }

}
