/*
 * Builds and sends GET and POST requests from a loosely typed parameter map. makeRequest reads
 * baseUrl, path, headers, queryParameters and body from the map, merges the headers and sends a
 * Request through a new Repository. parseResponse then returns the response value on success, or
 * shows the error message and returns Unit on failure.
 */
package dev.openmobile.network

import co.touchlab.kermit.Logger

import dev.openmobile.core.OpenMobileCore
import dev.openmobile.network.models.Request
import dev.openmobile.network.models.RequestResult

import io.ktor.http.HttpMethod

class NetworkRequest(
    private val baseUrl: String,
    private val pkLive: String,
    private val headers: Map<*, *>?
) {

    suspend fun makePost(parameters: Map<*, *>?): Any? {
        return makeRequest(HttpMethod.Post, parameters)
    }

    suspend fun makeGet(parameters: Map<*, *>?): Any? {
        return makeRequest(HttpMethod.Get, parameters)
    }

    private suspend fun makeRequest(method: HttpMethod, parameters: Map<*, *>?): Any? {
        // Per-call "baseUrl" overrides the constructor value; a missing "path" makes the URL end
        // at the base URL.
        val baseUrl = parameters?.get("baseUrl") as String? ?: this.baseUrl
        val path = parameters?.get("path") as String?
        val headersAttributes = parameters?.get("headers") as Map<String, String>?
        val queryParameters = parameters?.get("queryParameters") as Map<String, String>?
        val body = parameters?.get("body") as String?

        val mergedHeaders = (this.headers ?: mapOf("" to "")) +
                headersAttributes.orEmpty() +
                mapOf("Authorization" to "Bearer $pkLive")

        Logger.i { "body :: $body" }

        // The URL is the base and the path joined with no separator added, so base "api/" and path
        // "users" give "api/users".
        val request = Request(
            "$baseUrl${path.orEmpty()}",
            method,
            mergedHeaders,
            queryParameters,
            body ?: ""
        )

        val repository = Repository()
        val response = repository.makeRequest(request)
        return parseResponse(response, method, parameters)

    }

    private suspend fun parseResponse(
        response: RequestResult<String>,
        method: HttpMethod,
        parameters: Map<*, *>?
    ): Any? {

        if (response.status == Status.SUCCESS) {
            Logger.i { "response :: ${response.value}" }
            return response.value
        } else {
            Logger.i { "response :: ${response.error}" }
            // A missing error message falls back to "Unknown error", and the method then returns
            // Unit rather than the response value.
            response.error?.message.let {
                if (it != null) {
                    OpenMobileCore.showMessage(it)
                } else {
                    OpenMobileCore.showMessage("Unknown error")
                }
            }
            return Unit
        }
    }

}
