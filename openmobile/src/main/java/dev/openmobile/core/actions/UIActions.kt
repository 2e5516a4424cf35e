/*
 * Action types for intents, opening URLs and showing toasts.
 */
package dev.openmobile.core.actions

import dev.openmobile.core.ActionType

enum class UIActions : ActionType {
    UI_LAUNCH_INTENT,
    UI_BUILD_INTENT,
    UI_DISMISS_INTENT,

    UI_OPEN_URL,
    UI_SHOW_TOAST,
}
