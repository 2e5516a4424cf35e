/*
 * Declares a suspend form and a callback form for sending a Request and getting its RequestResult;
 * cancel comes from Cancelable.
 */
package dev.openmobile.network

import dev.openmobile.network.models.Request
import dev.openmobile.network.models.RequestResult

interface RepositoryI : Cancelable {
    suspend fun makeRequest(
        request: Request,
    ): RequestResult<String>

    fun makeRequest(
        request: Request,
        action: (RequestResult<String>) -> Unit,
    ): Cancelable
}
