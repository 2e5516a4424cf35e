/*
 * Stand-in for the backend that the library talks to (it can't be had here): an HTTP server on 127.0.0.1 that
 * keeps device tokens in memory, with only what the library's calls need.
 *   POST /v1/device_tokens  stores the posted {"device_token":{...}} and answers it
 *   GET  /v1/device_tokens  answers the stored ones as a JSON array, only those of ?user_id= when it is given
 * A request whose Authorization is not "Bearer <key>" gets 401; any other path or method gets 404.
 * The tests start it in-process; by hand: see README.md.
 */
package dev.openmobile.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class BackendStub(port: Int, private val key: String) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val tokens = mutableListOf<JSONObject>()

    init {
        server.createContext("/") { exchange ->
            try { answer(exchange) } finally { exchange.close() }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $key") {
            return send(exchange, 401, "{\"error\":\"unauthorized\"}")
        }
        if (exchange.requestURI.path != "/v1/device_tokens") return send(exchange, 404, "{\"error\":\"not found\"}")
        when (exchange.requestMethod) {
            "POST" -> {
                val token = JSONObject(exchange.requestBody.readBytes().decodeToString()).getJSONObject("device_token")
                synchronized(tokens) { tokens.add(token) }
                send(exchange, 200, JSONObject().put("device_token", token).toString())
            }
            "GET" -> {
                val userId = query(exchange)["user_id"]
                val found = synchronized(tokens) { tokens.filter { userId == null || it.optString("user_id") == userId } }
                send(exchange, 200, JSONArray(found).toString())
            }
            else -> send(exchange, 404, "{\"error\":\"not found\"}")
        }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
            val (name, value) = it.split("=", limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

/** java ... dev.openmobile.stubs.BackendStubKt <port> <key> */
fun main(args: Array<String>) {
    BackendStub(args[0].toInt(), args[1]).start()
    println("backend stand-in on http://127.0.0.1:${args[0]}")
}
