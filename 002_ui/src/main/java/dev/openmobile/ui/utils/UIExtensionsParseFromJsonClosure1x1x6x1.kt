package dev.openmobile.ui.utils

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier

internal class UIExtensionsParseFromJsonClosure1x1x6x1(private val verticalState: ScrollState) : Function1<Modifier, Modifier> {

    override fun invoke(modifyIf: Modifier): Modifier {
        return modifyIf.verticalScroll(verticalState)
    }

}
