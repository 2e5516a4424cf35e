/*
 * Sends HTTP requests described by a Request through one Ktor client and wraps each outcome in a
 * RequestResult holding either the response body as a string or an error. The suspend makeRequest
 * awaits call directly, while the callback variant runs the same call in its own child job of a
 * shared SupervisorJob and returns a Cancelable for that job alone. cancel() stops every such job
 * at once.
 */
package dev.openmobile.network

import co.touchlab.kermit.Logger
import dev.openmobile.network.models.Request
import dev.openmobile.network.models.RequestResult
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class Repository : RepositoryI {
    // expectSuccess: an answer that is not 2xx raises, so it becomes a FAIL result.
    private val client: HttpClient = HttpClient { expectSuccess = true }
    // Parent of the jobs that makeRequest(request, action) starts, so cancel() stops them all.
    private val requests = SupervisorJob()

    override suspend fun makeRequest(request: Request): RequestResult<String> {
        return call(request)
    }

    override fun makeRequest(
        request: Request,
        action: (RequestResult<String>) -> Unit
    ): Cancelable {
        // The callback runs on Dispatchers.Main, the dispatcher given to the scope that launches
        // it.
        return runInsideOfCancelableCoroutine {
            action(call(request))
        }
    }

    private suspend fun call(request: Request): RequestResult<String> {
        return executeAndHandleExceptions {
            Logger.i("Request: $request")
            val httpResponse: HttpResponse = client.request {
                url(request.path)
                method = request.method
                headers {
                    // Entries with a null value are skipped; a key or value that is not a String
                    // throws here, and that throw becomes a FAIL result.
                    request.headers?.keys?.forEach { key ->
                        request.headers[key]?.let { append(key as String, it as String) }
                    }
                }
                url {
                    request.queryParameters?.keys?.forEach { key ->
                        request.queryParameters[key]?.let { parameters.append(key as String, it as String) }
                    }
                }
                // Every request is sent as JSON with request.body, whatever its method.
                contentType(ContentType.Application.Json)
                setBody(request.body)
            }
            // The body is read as a String, the type taken from call's return type.
            httpResponse.body()
        }
    }

    override fun cancel() {
        // Only the children are cancelled, so the supervisor stays active and later requests can
        // still start.
        requests.cancelChildren()
    }

    private fun runInsideOfCancelableCoroutine(task: suspend () -> Unit): Cancelable {
        // Each task gets its own child job, so cancelling one Cancelable leaves the others
        // running.
        val job = Job(requests)
        val scope = CoroutineScope(Dispatchers.Main + job)
        scope.launch {
            // Stops here if the job was already cancelled, before any request is sent.
            ensureActive()
            task()
        }
        return object : Cancelable {
            override fun cancel() {
                job.cancel()
            }
        }
    }

    // Wraps the outcome of the action: any thrown error becomes a FAIL result.
    private suspend fun <T> executeAndHandleExceptions(action: suspend () -> T): RequestResult<T> {
        return try {
            RequestResult(
                Status.SUCCESS,
                action(),
                null
            )
        } catch (t: Throwable) {
            // The data is left null and the caught error is passed to ErrorHandler.getError.
            RequestResult(Status.FAIL, null, ErrorHandler.getError(t))
        }
    }
}
