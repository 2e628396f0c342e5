// Stand-in for the open-API sign-in service that hands out the NLE token (GetMuseToken): a small
// HTTP server on this machine, set with one key pair, checking the HMAC-SHA256 request signature.
package com.talnenor.server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * `/?Action=GetMuseToken`: checks the Authorization header (`HMAC-SHA256 Credential=<ak>/<day>/
 * <region>/<service>/request, SignedHeaders=a;b, Signature=<hex>`) against [accessKey] and
 * [secretKey]; a match gets `{status:0, data:{muse_token}}` with a new token, anything else a 401
 * `{status:100010, message}`. [issued] counts the tokens handed out.
 */
class LocalTokenServer(private val accessKey: String, private val secretKey: String, port: Int = 0) {

    private val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)

    /** Base url, with no trailing '/', for the token helper's host setting. */
    val host: String
        get() = "http://localhost:${server.address.port}"

    @Volatile
    var issued = 0
        private set

    init {
        server.createContext("/") { exchange ->
            try {
                val error = check(exchange)
                val body = if (error == null) {
                    issued++
                    JsonObject().apply {
                        addProperty("status", 0)
                        add("data", JsonObject().apply { addProperty("muse_token", UUID.randomUUID().toString()) })
                    }
                } else {
                    JsonObject().apply { addProperty("status", 100010); addProperty("message", error) }
                }
                val bytes = body.toString().toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(if (error == null) 200 else 401, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): LocalTokenServer = apply { server.start() }

    fun stop() {
        server.stop(0)
    }

    /** Null when the request is signed with this server's key pair, else why not. */
    private fun check(exchange: HttpExchange): String? {
        if (exchange.requestURI.rawQuery?.contains("Action=GetMuseToken") != true) return "unknown action"
        val auth = exchange.requestHeaders.getFirst("Authorization") ?: return "no signature"
        val parts = Regex("""HMAC-SHA256 Credential=([^/]*)/([^,]*), SignedHeaders=([^,]*), Signature=(\w+)""")
            .matchEntire(auth)?.groupValues ?: return "malformed signature"
        val (ak, scope, signed, signature) = parts.drop(1)
        if (ak != accessKey) return "unknown access key"
        val date = exchange.requestHeaders.getFirst("X-Date") ?: return "no date"
        val headers = signed.split(";").joinToString("") { "$it:${exchange.requestHeaders.getFirst(it) ?: ""}\n" }
        val canonical = listOf(
            exchange.requestMethod, exchange.requestURI.rawPath, exchange.requestURI.rawQuery,
            headers, signed, sha256("")
        ).joinToString("\n")
        val toSign = listOf("HMAC-SHA256", date, scope, sha256(canonical)).joinToString("\n")
        var key = secretKey.toByteArray()
        for (part in scope.split("/")) key = hmac(key, part)
        val expected = hmac(key, toSign).joinToString("") { "%02x".format(it) }
        return if (expected == signature) null else "signature does not match"
    }

    private fun sha256(s: String) =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun hmac(key: ByteArray, s: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(s.toByteArray())

    companion object {
        /** Runs the server with key pair [args] 0 and 1, on port 18094 unless a third argument names another. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = LocalTokenServer(args[0], args[1], args.getOrNull(2)?.toInt() ?: 18094).start()
            println("token server on ${server.host}")
        }
    }
}
