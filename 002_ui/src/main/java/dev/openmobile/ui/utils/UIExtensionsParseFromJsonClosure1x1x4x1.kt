package dev.openmobile.ui.utils

import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class UIExtensionsParseFromJsonClosure1x1x4x1(private val width: Dp?) : Function1<Modifier, Modifier> {

    override fun invoke(modifyIf: Modifier): Modifier {
        return modifyIf.width(width!!)
    }

}
