/*
 * STAND-IN, not the real ad service: a small local HTTP server that answers the SDK's GraphQL
 * operations (GetRemoteConfig, RequestAd, RequestAds, Invoke, SendEvent) from a data file, for
 * the tests and the example. It records every event it receives and serves a stand-in player
 * script and the data file's `files` folder (the ads' images). Start it by itself with
 * `StubAdServer.main` (see the README).
 */
@file:OptIn(ApolloInternal::class)

package stub.adserver

import com.apollographql.apollo3.annotations.ApolloInternal

import com.apollographql.apollo3.api.json.buildJsonString
import com.apollographql.apollo3.api.json.jsonReader
import com.apollographql.apollo3.api.json.readAny
import com.apollographql.apollo3.api.json.writeAny
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okio.Buffer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * The data file is a JSON object: `remoteConfig` (what GetRemoteConfig returns), `extensions`
 * (added to every answer), `revokedKeys` (app keys answered with HTTP 401) and `ads` (a list of
 * ads for each unit id, in the RequestAds response shape) and `files` (a folder served under
 * `/files/`). `{{server}}` in the answers stands for this server's address.
 */
class StubAdServer(private val data: Map<String, Any?>, private val playerScript: File) {
    /** Each operation received, in order: its name and its input. */
    val requests = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** The player script address, in the form `AdPlayerManager` formats with the version. */
    val playerUrl: String get() = "$url/player/%s/ad-player.bundled.min.js"

    init {
        listOf("/remote-config", "/request-ads", "/events").forEach { path ->
            server.createContext(path) { exchange -> exchange.use { answer(it) } }
        }
        server.createContext("/player/") { exchange ->
            exchange.use { reply(it, 200, playerScript.readBytes(), "application/javascript") }
        }
        server.createContext("/files/") { exchange ->
            val file = File(data["files"] as? String ?: "", exchange.requestURI.path.removePrefix("/files/"))
            exchange.use { if (file.isFile) reply(it, 200, file.readBytes(), "image/png") else reply(it, 404, ByteArray(0)) }
        }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-ad-server").apply { isDaemon = true } }
    }

    fun start(): StubAdServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** The inputs of the [operation]s received so far. */
    fun received(operation: String) = requests.filter { it.first == operation }.map { it.second }

    /** The Invoke and SendEvent inputs named [key] (an event key or name) received so far. */
    fun events(key: String) = requests.map { it.second }.filter { it["key"] == key || it["eventName"] == key }

    @Suppress("UNCHECKED_CAST")
    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes()
        val request = Buffer().write(body).jsonReader().readAny() as Map<String, Any?>
        val operation = request["operationName"] as? String
        val input = ((request["variables"] as? Map<String, Any?>)?.get("input") as? Map<String, Any?>).orEmpty()
        val appKey = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        if (appKey in (data["revokedKeys"] as? List<*>).orEmpty()) {
            reply(exchange, 401, "{\"errors\":[{\"message\":\"unauthorized\"}]}".toByteArray())
            return
        }
        requests += (operation ?: "") to input
        val ads = (data["ads"] as? Map<String, Any?>)?.get(input["unit"]) as? List<Any?> ?: emptyList()
        val result: Map<String, Any?> = when (operation) {
            "GetRemoteConfig" -> mapOf("getRemoteConfig" to data["remoteConfig"])
            "RequestAd" -> mapOf("requestAd" to ads.firstOrNull())
            "RequestAds" -> mapOf("requestAds" to ads)
            "Invoke" -> mapOf("invoke" to mapOf("message" to "ok"))
            "SendEvent" -> mapOf("sendEvent" to mapOf("message" to "ok"))
            else -> {
                reply(exchange, 400, "{\"errors\":[{\"message\":\"unknown operation $operation\"}]}".toByteArray())
                return
            }
        }
        if (operation == "Invoke" || operation == "SendEvent") println("stub-ad-server: $operation $input")
        val response = mutableMapOf<String, Any?>("data" to result)
        data["extensions"]?.let { response["extensions"] = it }
        reply(exchange, 200, buildJsonString { writeAny(response) }.replace("{{server}}", url).toByteArray())
    }

    private fun reply(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String = "application/json") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val DEFAULT_DATA = "stubs/ad-server/ads.json"

        /** Reads the data file at [path]; the player script lies beside this server's data. */
        @Suppress("UNCHECKED_CAST")
        fun load(path: String = System.getProperty("stub.ads") ?: DEFAULT_DATA): StubAdServer {
            val data = Buffer().write(File(path).readBytes()).jsonReader().readAny() as Map<String, Any?>
            return StubAdServer(data, File("stubs/ad-server/ad-player.bundled.min.js"))
        }

        /** Starts the stand-in with the data file given (as argument or `-Dstub.ads`, else the default) and runs until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = (args.getOrNull(0)?.let { load(it) } ?: load()).start()
            println("stub-ad-server: listening on ${server.url} (adrop.apiUrl=${server.url} adrop.playerUrl=${server.playerUrl})")
            Thread.currentThread().join()
        }
    }
}
