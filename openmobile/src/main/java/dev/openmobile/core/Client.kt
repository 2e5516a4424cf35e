/*
 * Routes actions to the ActionManager registered for each ManagerType and stores string key-value
 * pairs in a multiplatform-settings Settings instance.
 */
package dev.openmobile.core

import com.russhwolf.settings.Settings

class Client {
    private val settings: Settings = Settings()
    /**
     * Holds one manager per type, so registering the same ManagerType again replaces the earlier
     * manager.
     */
    var actionManagerMap = HashMap<ManagerType, ActionManager>()
    fun registerActionManager(name: ManagerType, actionManager: ActionManager){
        this.actionManagerMap[name] = actionManager
    }


    /**
     * Returns null when no manager is registered for the type, and also when the manager itself
     * returns null.
     */
    fun runAction(actionManager: ManagerType, action: ActionType, parameters: Map<*,*>?): Any? {
        val manager = actionManagerMap[actionManager]
        return manager?.runAction(action, parameters)
    }

    suspend fun runFutureAction(actionManager: ManagerType, action: ActionType, parameters: Map<*,*>?): Any?{
        val manager = actionManagerMap[actionManager]
        return manager?.runFutureAction(action, parameters)
    }

    fun setSettingsValue(key: String, value: String) {
        settings.putString(key, value)
    }

    fun getSettingsValue(key: String): String? {
        return settings.getStringOrNull(key)
    }

    fun clearSettings() {
        settings.clear()
    }
}
