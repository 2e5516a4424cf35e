/*
 * Routes network actions to a single NetworkRequest. GET and POST pass their parameters through
 * and return its result, header updates change shared state and return null, and any other action
 * shows a message and returns null.
 */
package dev.openmobile.network

import dev.openmobile.core.ActionManager
import dev.openmobile.core.ActionType
import dev.openmobile.core.OpenMobileCore
import dev.openmobile.core.actions.NetworkActions

class NetworkManager(
    baseUrl: String,
    pkLive: String,
    headers: Map<*, *>?
) : ActionManager {
    /**
     * A null headers argument becomes an empty map, and NetworkRequest receives this mutable copy,
     * not the caller's map, so header updates change it.
     */
    private val headers = headers.orEmpty().toMutableMap()

    private val networkRequest = NetworkRequest(baseUrl, pkLive, this.headers)

    override suspend fun runFutureAction(action: ActionType, parameters: Map<*, *>?): Any? {
        return when (action) {
            NetworkActions.NETWORK_GET -> {
                networkRequest.makeGet(parameters)
            }

            NetworkActions.NETWORK_POST -> {
                networkRequest.makePost(parameters)
            }

            NetworkActions.NETWORK_UPDATE_HEADERS -> {
                // Puts into the map that NetworkRequest reads, so later requests send these headers.
                parameters?.let { this.headers.putAll(it) }
                null
            }

            else -> {
                OpenMobileCore.showMessage("Action not found")
                null
            }
        }
    }
}
