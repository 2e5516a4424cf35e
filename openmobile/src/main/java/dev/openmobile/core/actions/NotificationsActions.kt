/*
 * Action types for showing notifications and for registering, handling or deregistering push
 * tokens and messages.
 */
package dev.openmobile.core.actions

import dev.openmobile.core.ActionType

enum class NotificationsActions : ActionType {
    NOTIFICATION_SHOW_NOTIFICATION,
    NOTIFICATION_REGISTER_DEVICE_PUSH_TOKEN,
    NOTIFICATION_HANDLE_PUSH_MESSAGE,
    NOTIFICATION_DEREGISTER_DEVICE_PUSH_TOKEN,
}
