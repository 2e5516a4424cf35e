package dev.openmobile.ui.utils

import dev.openmobile.ui.UIManager

internal class UIExtensionsParseFromJsonClosure1x1x5(private val action: Map<*, *>?) : Function0<Unit> {

    override fun invoke() {
        UIManager.runActionByMap(action)
    }

}
