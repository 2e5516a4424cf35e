/*
 * Lists the manager categories and resolves manager and action names to enum constants, ignoring
 * case.
 */
package dev.openmobile.core

import dev.openmobile.core.actions.NetworkActions
import dev.openmobile.core.actions.NotificationsActions
import dev.openmobile.core.actions.UIActions

enum class ManagerType {
    UI, NOTIFICATION, NETWORK;
    /**
     * Searches only this constant's action enum, so a name found only in another manager's enum
     * gives null.
     */
    fun getAction(name: String): ActionType?{
        return when(this){
            UI -> UIActions.values().find { it.name.equals(name, ignoreCase = true) }
            NOTIFICATION -> NotificationsActions.values().find { it.name.equals(name, ignoreCase = true) }
            NETWORK -> NetworkActions.values().find { it.name.equals(name, ignoreCase = true) }
        }
    }

    companion object{
        fun getByName(name: String): ManagerType?{
            // For example, "network" resolves to NETWORK, and an unknown name gives null.
            return values().find { it.name.equals(name, ignoreCase = true) }
        }
    }
}
