/*
 * Action types that NetworkManager handles: GET, POST and header updates.
 */
package dev.openmobile.core.actions

import dev.openmobile.core.ActionType

enum class NetworkActions : ActionType {
    NETWORK_GET,
    NETWORK_POST,
    NETWORK_UPDATE_HEADERS
}
