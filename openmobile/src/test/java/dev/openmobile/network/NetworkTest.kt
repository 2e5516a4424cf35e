/*
 * Drives NetworkManager and Repository against two local servers: the backend started from the
 * manifest's settings, and a one-off echo server that replies with what reached it. Each test
 * collects closers in closing, and the @After method runs them, so servers stop even when an
 * assertion fails. Calls through OpenMobileCore reach the application's manager, while other tests
 * build their own NetworkManager or Repository to vary the key, base URL and headers. Successful
 * calls return the body text, and failures return Unit and show a toast. Repository callbacks
 * arrive on the main looper, which awaitOnMain keeps idling.
 */
package dev.openmobile.network

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import dev.openmobile.awaitOnMain
import dev.openmobile.baseUrl
import dev.openmobile.core.OpenMobileCore
import dev.openmobile.core.actions.NetworkActions
import dev.openmobile.core.actions.OpenMobileActions
import dev.openmobile.network.models.Request
import dev.openmobile.network.models.RequestResult
import dev.openmobile.startBackend
import dev.openmobile.ui.idleMain
import io.ktor.http.HttpMethod
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * JUnit builds one instance per test method, so each test gets its own backend.
     */
    private val backend = startBackend()
    /**
     * The backend's stop is the first closer, and echoServer and later tests append theirs.
     */
    private val closing = mutableListOf(AutoCloseable { backend.stop() })

    @After
    fun stop() = closing.forEach { it.close() }

    /**
     * Blocks the test thread on the suspending call, so its answer can be asserted directly.
     */
    private fun run(action: OpenMobileActions) = runBlocking { OpenMobileCore.runFutureAction(action) }

    /**
     * Builds the body for POST /v1/device_tokens, for example
     * {"device_token":{"user_id":"u1","token":"t-u1"}}.
     */
    private fun token(user: String) =
        JSONObject().put("device_token", JSONObject().put("user_id", user).put("token", "t-$user")).toString()

    // as NetworkRequest builds them: a body, at least ""
    private fun request(url: String, key: String = "local-key") =
        Request(url, HttpMethod.Get, mapOf("Authorization" to "Bearer $key"), null, "")

    /** Answers each request with what reached it: method, path and query, two headers and the key. */
    private fun echoServer(): String {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val h = ex.requestHeaders
            // Absent headers print as null, so one line shows what arrived, for example "GET
            // /p?q=1 core null Bearer key-2".
            val text = "${ex.requestMethod} ${ex.requestURI} ${h.getFirst("X-Team")} ${h.getFirst("X-Call")} ${h.getFirst("Authorization")}"
            // A length of 0 makes HttpServer send the body chunked, so its size need not be known
            // before writing.
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.use { it.write(text.toByteArray()) }
        }
        server.start()
        closing += AutoCloseable { server.stop(0) }
        return "http://127.0.0.1:${server.address.port}"
    }

    @Test
    fun postThenGetThroughTheBackend() {
        // The backend answers the POST with the stored device_token object as JSON text, so its
        // token reads t-u1.
        val posted = run(OpenMobileActions.NETWORK_POST(parameters = mapOf("path" to "/v1/device_tokens", "body" to token("u1"))))
        assertEquals("t-u1", JSONObject(posted as String).getJSONObject("device_token").getString("token"))
        run(OpenMobileActions.NETWORK_POST(parameters = mapOf("path" to "/v1/device_tokens", "body" to token("u2"))))

        // The user_id=u2 query filter leaves only the second of the two posted tokens.
        val found = JSONArray(run(OpenMobileActions.NETWORK_GET(parameters = mapOf(
            "path" to "/v1/device_tokens", "queryParameters" to mapOf("user_id" to "u2")))) as String)
        assertEquals(1, found.length())
        assertEquals("t-u2", found.getJSONObject(0).getString("token"))
    }

    @Test
    fun headersQueryBaseUrlAndKeyReachTheServer() {
        val echo = echoServer()
        // the application's manager, built with null headers: a per-call baseUrl, and no path ends at that base URL
        assertEquals("GET / null yes Bearer local-key", run(OpenMobileActions.NETWORK_GET(parameters = mapOf(
            "baseUrl" to echo, "headers" to mapOf("X-Call" to "yes")))))

        // A manager with its own base URL, key and starting headers, used directly rather than
        // through OpenMobileCore.
        val manager = NetworkManager(echo, "key-2", mapOf("X-Team" to "web"))
        runBlocking {
            // NETWORK_UPDATE_HEADERS answers null, and the following GET carries X-Team as core
            // instead of web.
            assertNull(manager.runFutureAction(NetworkActions.NETWORK_UPDATE_HEADERS, mapOf("X-Team" to "core")))
            // The path and queryParameters combine into /p?q=1, and the Authorization header uses
            // this manager's key-2.
            assertEquals("GET /p?q=1 core null Bearer key-2", manager.runFutureAction(NetworkActions.NETWORK_GET,
                mapOf("path" to "/p", "queryParameters" to mapOf("q" to "1"))))
        }
    }

    @Test
    fun failuresShowAToastAndReturnUnit() {
        // Same base URL as the application's manager, but with a key the backend rejects.
        val wrongKey = NetworkManager(baseUrl(), "wrong", null)
        assertSame(Unit, runBlocking { wrongKey.runFutureAction(NetworkActions.NETWORK_GET, mapOf("path" to "/v1/device_tokens")) })
        // UNAUTHORIZED carries no message
        assertEquals("Unknown error", awaitOnMain { ShadowToast.getTextOfLatestToast() })

        // A path the backend does not serve fails differently: the toast is the Ktor exception's
        // text, so the wait skips the earlier Unknown error toast.
        assertSame(Unit, run(OpenMobileActions.NETWORK_GET(parameters = mapOf("path" to "/elsewhere"))))
        assertEquals(true, awaitOnMain { ShadowToast.getTextOfLatestToast().takeIf { it != "Unknown error" } }
            .startsWith("io.ktor.client.plugins.ClientRequestException"))
        runBlocking {
            // Repository reports failures in the result's error instead of throwing: the wrong key
            // maps to UNAUTHORIZED and the unknown path maps to OTHER.
            assertEquals(ErrorType.UNAUTHORIZED, Repository().makeRequest(request("${baseUrl()}/v1/device_tokens", "wrong")).error?.type)
            assertEquals(ErrorType.OTHER, Repository().makeRequest(request("${baseUrl()}/elsewhere")).error?.type)
            // Binding port 0 and closing the socket at once yields a port where nothing listens,
            // so the connection is refused, and that also maps to OTHER.
            val refused = ServerSocket(0).use { it.localPort }
            assertEquals(ErrorType.OTHER, Repository().makeRequest(request("http://127.0.0.1:$refused/")).error?.type)
            // ErrorHandler maps a coroutine CancellationException straight to CANCELED, with no
            // request involved.
            assertEquals(ErrorType.CANCELED, ErrorHandler.getError(CancellationException()).type)
        }
    }

    @Test
    fun aCancelableStopsOnlyItsOwnRequestAndTheCallbackRunsOnMain() {
        val repository = Repository()
        val results = mutableMapOf<String, RequestResult<String>>()
        // makeRequest returns a handle for this one request and reports through the callback,
        // which the second request's callback checks runs on the main looper.
        val first = repository.makeRequest(request("${baseUrl()}/v1/device_tokens")) { results["first"] = it }
        repository.makeRequest(request("${baseUrl()}/v1/device_tokens")) {
            assertSame(Looper.getMainLooper(), Looper.myLooper())
            results["second"] = it
        }
        // Cancelling the first request at once leaves the second to finish with the backend's
        // empty list, and the first callback never runs.
        first.cancel()
        assertEquals("[]", awaitOnMain { results["second"] }.value)
        assertNull(results["first"])
    }

    @Test
    fun repositoryCancelStopsItsRequestsUnderWay() {
        val silent = ServerSocket(0)   // takes connections and never answers
        closing += silent
        val repository = Repository()
        val results = mutableListOf<RequestResult<String>>()
        // Two requests to a server that accepts connections but never replies, so both stay open
        // until something ends them.
        repeat(2) { repository.makeRequest(request("http://127.0.0.1:${silent.localPort}/")) { results += it } }
        // Runs pending main-looper work before the cancel.
        idleMain()
        val cancelled = System.currentTimeMillis()
        // Repository.cancel ends every request of this repository still under way, and each
        // callback then gets a FAIL result.
        repository.cancel()
        // the silent server would hold them until OkHttp's 10 s read timeout
        awaitOnMain { results.takeIf { it.size == 2 } }.forEach { assertEquals(Status.FAIL, it.status) }
        // Both results arriving well under the read timeout shows that the cancel, not the
        // timeout, ended them.
        assertTrue(System.currentTimeMillis() - cancelled < 5_000)
    }
}
