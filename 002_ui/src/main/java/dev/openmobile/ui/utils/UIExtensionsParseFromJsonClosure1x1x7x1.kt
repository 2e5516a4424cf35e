package dev.openmobile.ui.utils

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.ui.Modifier

internal class UIExtensionsParseFromJsonClosure1x1x7x1(private val horizontalState: ScrollState) : Function1<Modifier, Modifier> {

    override fun invoke(modifyIf: Modifier): Modifier {
        return modifyIf.horizontalScroll(horizontalState)
    }

}
