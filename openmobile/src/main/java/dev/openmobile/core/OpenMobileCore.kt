/*
 * Process-wide facade over one Client that registers managers, splits each OpenMobileActions value
 * into its manager, action and parameters for dispatch, and forwards settings calls.
 */
package dev.openmobile.core

import dev.openmobile.core.actions.OpenMobileActions

object OpenMobileCore {
    /**
     * Call initialize before any other method, because reading this lateinit property earlier
     * throws UninitializedPropertyAccessException; calling it again creates a new Client and
     * discards the registered managers.
     */
    private lateinit var client: Client

    fun initialize(){
        println("OpenMobileCore OpenMobileCore OpenMobileCore OpenMobileCore" )
        client = Client()
    }

    fun registerActionManager(name: ManagerType, actionManager: ActionManager){
        client.registerActionManager(name, actionManager)
    }

    fun runAction(actionLink: OpenMobileActions): Any?{
        return client.runAction(actionLink.manager, actionLink.action, actionLink.parameters)
    }

    suspend fun runFutureAction(actionLink: OpenMobileActions): Any?{
        return client.runFutureAction(actionLink.manager, actionLink.action, actionLink.parameters)
    }

    fun showMessage( message: String){
        // Has no effect unless a manager is registered for the toast action's ManagerType.
        runAction(OpenMobileActions.UI_SHOW_TOAST(parameters = mapOf("message" to message)))
    }
    
    fun setSettingsValue(key: String, value: String) {
        client.setSettingsValue(key, value)
    }

    fun getSettingsValue(key: String): String? {
        return client.getSettingsValue(key)
    }

    fun clearSettings() {
        client.clearSettings()
    }
}
