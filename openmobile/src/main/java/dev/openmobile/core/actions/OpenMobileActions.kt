/*
 * Maps action names to typed action objects, each pairing a ManagerType with an action constant
 * and an optional parameter map. Each nested data class has a tag that defaults to its own class
 * name, and the companion's lookups match an incoming name against those default tags.
 * getActionLink is the entry point: it uses the parameterised lookup when a map is given and the
 * parameterless one otherwise, and returns null for unmatched names.
 */
package dev.openmobile.core.actions

import dev.openmobile.core.ActionType
import dev.openmobile.core.ManagerType

/**
 * The private constructor lets only the nested classes below extend it. Subclasses override
 * parameters instead of passing it up, so reading parameters returns the subclass's map.
 */
abstract class OpenMobileActions private constructor(
    val manager: ManagerType,
    val action: ActionType,
    open val parameters: Map<*, *>? = null
) {
    /**
     * The lookups match only on the default tag, so passing a different tag does not change which
     * name resolves here, though it does affect data-class equality.
     */
    data class NETWORK_GET(val tag: String = "NETWORK_GET", override val parameters: Map<*, *>) : OpenMobileActions(ManagerType.NETWORK, NetworkActions.NETWORK_GET)
    data class NETWORK_POST(val tag: String = "NETWORK_POST", override val parameters: Map<*, *>) : OpenMobileActions(ManagerType.NETWORK, NetworkActions.NETWORK_POST)

    data class NOTIFICATION_REGISTER_DEVICE_PUSH_TOKEN(val tag: String = "NOTIFICATION_REGISTER_DEVICE_PUSH_TOKEN", override val parameters: Map<*, *>) : OpenMobileActions(ManagerType.NOTIFICATION, NotificationsActions.NOTIFICATION_REGISTER_DEVICE_PUSH_TOKEN)
    data class NOTIFICATION_SHOW_NOTIFICATION(val tag: String = "NOTIFICATION_SHOW_NOTIFICATION", override val parameters: Map<*, *>) : OpenMobileActions(ManagerType.NOTIFICATION, NotificationsActions.NOTIFICATION_SHOW_NOTIFICATION)
    data class NOTIFICATION_HANDLE_PUSH_MESSAGE(val tag: String = "NOTIFICATION_HANDLE_PUSH_MESSAGE", override val parameters: Map<*, *>) : OpenMobileActions(ManagerType.NOTIFICATION, NotificationsActions.NOTIFICATION_HANDLE_PUSH_MESSAGE)
    data class NOTIFICATION_DEREGISTER_DEVICE_PUSH_TOKEN(val tag: String = "NOTIFICATION_DEREGISTER_DEVICE_PUSH_TOKEN", override val parameters: Map<*, *>) : OpenMobileActions(ManagerType.NOTIFICATION, NotificationsActions.NOTIFICATION_DEREGISTER_DEVICE_PUSH_TOKEN)

    data class UI_LAUNCH_INTENT(val tag: String = "UI_LAUNCH_INTENT", override val parameters: Map<*, *>) : OpenMobileActions(ManagerType.UI, UIActions.UI_LAUNCH_INTENT)
    data class UI_BUILD_INTENT(val tag: String = "UI_BUILD_INTENT", override val parameters: Map<*, *>) : OpenMobileActions(ManagerType.UI, UIActions.UI_BUILD_INTENT)
    data class UI_DISMISS_INTENT(val tag: String = "UI_DISMISS_INTENT") : OpenMobileActions(ManagerType.UI, UIActions.UI_DISMISS_INTENT, null)
    data class UI_OPEN_URL(val tag: String = "UI_OPEN_URL", override val parameters: Map<*, *>) : OpenMobileActions(ManagerType.UI, UIActions.UI_OPEN_URL)
    data class UI_SHOW_TOAST(val tag: String = "UI_SHOW_TOAST", override val parameters: Map<*, *>) : OpenMobileActions(ManagerType.UI, UIActions.UI_SHOW_TOAST)

    companion object {
        // Only UI_DISMISS_INTENT is recognised here, so any other name, such as NETWORK_GET,
        // yields null.
        fun getByName(name: String): OpenMobileActions?{
            return when(name){
                UI_DISMISS_INTENT().tag -> UI_DISMISS_INTENT()
                else -> null
            }
        }

        // Each branch builds a throwaway instance just to read its default tag, and the branches
        // are tried in order. A name such as UI_SHOW_TOAST therefore constructs every earlier
        // instance before it matches.
        fun getByNameWithParameters(name: String, attributes: Map<*,*>): OpenMobileActions? {
            return when(name){
                NETWORK_GET(parameters = attributes).tag -> NETWORK_GET(parameters = attributes)
                NETWORK_POST(parameters = attributes).tag -> NETWORK_POST(parameters = attributes)

                NOTIFICATION_REGISTER_DEVICE_PUSH_TOKEN(parameters = attributes).tag -> NOTIFICATION_REGISTER_DEVICE_PUSH_TOKEN(parameters = attributes)
                NOTIFICATION_SHOW_NOTIFICATION(parameters = attributes).tag -> NOTIFICATION_SHOW_NOTIFICATION(parameters = attributes)
                NOTIFICATION_HANDLE_PUSH_MESSAGE(parameters = attributes).tag -> NOTIFICATION_HANDLE_PUSH_MESSAGE(parameters = attributes)
                NOTIFICATION_DEREGISTER_DEVICE_PUSH_TOKEN(parameters = attributes).tag -> NOTIFICATION_DEREGISTER_DEVICE_PUSH_TOKEN(parameters = attributes)

                UI_LAUNCH_INTENT(parameters = attributes).tag -> UI_LAUNCH_INTENT(parameters = attributes)
                UI_BUILD_INTENT(parameters = attributes).tag -> UI_BUILD_INTENT(parameters = attributes)
                // The attributes are dropped here, so the result's parameters stay null even when
                // a map was supplied.
                UI_DISMISS_INTENT().tag -> UI_DISMISS_INTENT()
                UI_OPEN_URL(parameters = attributes).tag -> UI_OPEN_URL(parameters = attributes)
                UI_SHOW_TOAST(parameters = attributes).tag -> UI_SHOW_TOAST(parameters = attributes)
                else -> null
            }
        }

        // For example, ("UI_OPEN_URL", m) returns UI_OPEN_URL with parameters m, while
        // ("UI_OPEN_URL", null) returns null. An empty map is non-null and takes the first route.
        fun getActionLink(type: String, parameters: Map<*, *>?): OpenMobileActions?{
            return if(parameters != null){
                getByNameWithParameters(type, parameters)
            }else{
                getByName(type)
            }
        }
    }
}
