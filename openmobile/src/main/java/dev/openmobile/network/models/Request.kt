/*
 * Describes one HTTP call: path, method, optional headers, query parameters, body.
 */
package dev.openmobile.network.models

import io.ktor.http.HttpMethod

data class Request(
    val path: String,
    val method: HttpMethod,
    val headers: Map<*, *>?,
    val queryParameters: Map<*, *>?,
    val body: String?
)
