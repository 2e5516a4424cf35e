/*
 * Contract for objects that run actions; an implementer overrides the method it supports, and the
 * other falls back to asking OpenMobileCore for a toast naming the missing method and returning
 * null.
 */
package dev.openmobile.core

import dev.openmobile.core.actions.OpenMobileActions

interface ActionManager {
    fun runAction(
        action: ActionType,
        parameters: Map<*,*>?
    ): Any?{
        OpenMobileCore.runAction(OpenMobileActions.UI_SHOW_TOAST(parameters = mapOf("message" to "runAction no available for this manager")))
        return null
    }

    suspend fun runFutureAction(
        action: ActionType,
        parameters: Map<*,*>?
    ): Any?{
        OpenMobileCore.runAction(OpenMobileActions.UI_SHOW_TOAST(parameters = mapOf("message" to "runFutureAction no available for this manager")))
        return null
    }

}
