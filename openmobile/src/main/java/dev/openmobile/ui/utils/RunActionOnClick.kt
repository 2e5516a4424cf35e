/*
 * A click callback that hands its action map, which may be null, to UIManager.
 */
package dev.openmobile.ui.utils

import dev.openmobile.ui.UIManager

internal class RunActionOnClick(private val action: Map<*, *>?) : Function0<Unit> {

    override fun invoke() {
        UIManager.runActionByMap(action)
    }

}
