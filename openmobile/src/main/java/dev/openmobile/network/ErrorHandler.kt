/*
 * Turns a Throwable into a KError: 401 client errors become UNAUTHORIZED, cancellations become
 * CANCELED, and everything else becomes OTHER with its stack trace.
 */
package dev.openmobile.network

import dev.openmobile.network.models.KError

import io.ktor.client.plugins.ClientRequestException
import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

object ErrorHandler {

    fun getError(t: Throwable): KError {
        return when (t) {
            is ClientRequestException -> {
                // The return exits getError directly, and a failure while reading the status falls
                // through to OTHER.
                kotlin.runCatching {
                    if (t.response.status.value == HttpStatusCode.Unauthorized.value)
                        return KError(ErrorType.UNAUTHORIZED)
                }
                KError(ErrorType.OTHER, t.stackTraceToString())
            }

            is CancellationException -> return KError(ErrorType.CANCELED)
            else -> KError(ErrorType.OTHER, t.stackTraceToString())
        }
    }
}
