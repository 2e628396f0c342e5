// Stand-in for the effect server: a small HTTP server on this machine that lists the effect zips
// of a folder it is given, serves them, and serves the model list and model files of its
// "models" subfolder.
package com.ss.ugc.effectplatform.server

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest

/**
 * Serves [folder]: each `<id>.zip` is one effect (id, resource_id and name are `<id>`, its uri is
 * the md5 of the zip); an optional `<id>.json` object adds fields to it (e.g. requirements,
 * model_names). Models are files `models/<requirement>/<name>_v<version>`, their uri the md5 too.
 *
 * - `/effect/api/v3/effect/listByResourceId?resource_ids=` and `/effect/api/v3/effect/list?effect_ids=`
 *   (ids as a JSON array or comma separated): the effects found, as `effect_list` and
 *   `data.effect_list`;
 * - `/effects/<id>.zip`, `/models/<requirement>/<file>`: the files (404 if absent);
 * - `/model/api/arithmetics`: `data.arithmetics`, requirement to models;
 * - `/model/api/model?name=`: the newest model of that name.
 */
class LocalEffectServer(private val folder: File, port: Int = 0) {

    private val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)
    private val gson = Gson()

    val host: String
        get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, "text/plain", (e.message ?: "error").toByteArray())
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): LocalEffectServer = apply { server.start() }

    fun stop() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        when {
            path.endsWith("/v3/effect/listByResourceId") -> sendJson(exchange, effectList(ids(query["resource_ids"])))
            path.endsWith("/v3/effect/list") -> sendJson(exchange, effectList(ids(query["effect_ids"])))
            path.startsWith("/effects/") || path.startsWith("/models/") -> sendFile(exchange, path)
            path == "/model/api/arithmetics" -> sendJson(
                exchange,
                mapOf("status_code" to 0, "message" to "success", "data" to mapOf("arithmetics" to models()))
            )
            path == "/model/api/model" -> {
                val model = models().values.flatten()
                    .filter { it["name"] == query["name"] }
                    .maxByOrNull { (it["version"] as String).toFloatOrNull() ?: 0f }
                sendJson(
                    exchange,
                    if (model == null) mapOf("status_code" to 2004, "message" to "model not found")
                    else mapOf("status_code" to 0, "message" to "success", "data" to model)
                )
            }
            else -> send(exchange, 404, "text/plain", "not found: $path".toByteArray())
        }
    }

    private fun effectList(ids: List<String>): Map<String, Any> {
        val effects = ids.mapNotNull { id -> effect(id) }
        return mapOf(
            "status_code" to 0,
            "message" to "success",
            "effect_list" to effects,
            "data" to mapOf("effect_list" to effects)
        )
    }

    private fun effect(id: String): Map<String, Any>? {
        val zip = File(folder, "$id.zip")
        if (!zip.isFile) return null
        val uri = md5(zip)
        val urls = listOf("$host/effects/$id.zip")
        val effect = linkedMapOf<String, Any>(
            "id" to id,
            "effect_id" to id,
            "resource_id" to id,
            "name" to id,
            "uri" to uri,
            "url_list" to urls,
            "file_url" to mapOf("uri" to uri, "url_list" to urls),
            "need_unzip" to true
        )
        val extra = File(folder, "$id.json")
        if (extra.isFile) {
            JsonParser.parseString(extra.readText()).asJsonObject.entrySet().forEach { (key, value) ->
                effect[key] = gson.fromJson(value, Any::class.java)
            }
        }
        return effect
    }

    private fun models(): Map<String, List<Map<String, Any>>> {
        val root = File(folder, "models")
        return root.listFiles { file -> file.isDirectory }.orEmpty().associate { requirementDir ->
            requirementDir.name to requirementDir.listFiles { file -> file.isFile }.orEmpty().sortedBy { it.name }.map { file ->
                val match = Regex("(.+)_v([\\d.]+)").matchEntire(file.name)
                val uri = md5(file)
                mapOf(
                    "name" to (match?.groupValues?.get(1) ?: file.name),
                    "version" to (match?.groupValues?.get(2) ?: "0"),
                    "type" to 0,
                    "file_url" to mapOf(
                        "uri" to uri,
                        "url_list" to listOf("$host/models/${requirementDir.name}/${file.name}")
                    )
                )
            }
        }
    }

    private fun sendFile(exchange: HttpExchange, path: String) {
        val file = File(folder, if (path.startsWith("/effects/")) path.removePrefix("/effects/") else path.removePrefix("/"))
        if (!file.isFile || !file.canonicalPath.startsWith(folder.canonicalPath)) {
            send(exchange, 404, "text/plain", "not found: $path".toByteArray())
            return
        }
        send(exchange, 200, "application/zip", file.readBytes())
    }

    private fun sendJson(exchange: HttpExchange, body: Any) {
        send(exchange, 200, "application/json", gson.toJson(body).toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun ids(raw: String?): List<String> {
        if (raw.isNullOrBlank()) return emptyList()
        val text = raw.trim()
        return if (text.startsWith("[")) gson.fromJson(text, Array<String>::class.java).toList()
        else text.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    }

    private fun parseQuery(rawQuery: String?): Map<String, String> =
        rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }

    private fun md5(file: File): String =
        MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
}

/**
 * Runs the server for tries of the app: `<folder> [port]`, port 18090 (R.string.effect_api_host)
 * by default.
 */
fun main(args: Array<String>) {
    val server = LocalEffectServer(File(args[0]), args.getOrNull(1)?.toInt() ?: 18090).start()
    println("effect server on ${server.host} serving ${File(args[0]).absolutePath}")
}
