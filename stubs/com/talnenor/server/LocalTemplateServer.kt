// Stand-in for the template server: a small HTTP server on this machine that lists the template
// zips of a folder it is given, category by category, and serves them.
package com.talnenor.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest

/**
 * Serves [folder]: each subfolder is a category (ids 1, 2, … in name order, name = folder name),
 * each `<name>.zip` in it a template (id = category id * 1000 + index, title = name, md5 of the
 * zip); an optional `<name>.json` object beside the zip adds or replaces fields of the item (e.g.
 * template_type, duration, extra).
 *
 * - `/api/Cvck/category_list`: `{ret:"0", data:{category_list:[{id,name}]}}`;
 * - `/api/Cvck/template_list?category_id=&cursor=&count=`: `data{template_list, has_more,
 *   next_cursor}`; an unknown category answers ret "1001";
 * - `/templates/<category>/<name>.zip`: the zip (404 if absent);
 * - `/api/Cvck/effect_list?panel=&resource_ids=a,b`: `data.effect_list` of the `<id>.zip` files of
 *   [effects] among those ids (id = resource_id = name = `<id>`, uri = md5 of the zip, url_list its
 *   url); `/effects/<id>.zip`: the effect zip.
 * Template list requests without talnenor_sdk_version answer ret "1002".
 */
class LocalTemplateServer(private val folder: File, port: Int = 0, private val effects: File? = null) {

    private val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)

    /** Base url, ending in '/', for the fetcher's host setting. */
    val host: String
        get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, (e.message ?: "error").toByteArray())
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): LocalTemplateServer = apply { server.start() }

    fun stop() {
        server.stop(0)
    }

    private fun categories(): List<File> =
        folder.listFiles { f -> f.isDirectory }?.sortedBy { it.name } ?: emptyList()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        when {
            path == "/api/Cvck/category_list" -> sendEnvelope(exchange, query) {
                JsonObject().apply {
                    add("category_list", JsonArray().apply {
                        categories().forEachIndexed { i, dir ->
                            add(JsonObject().apply { addProperty("id", i + 1); addProperty("name", dir.name) })
                        }
                    })
                }
            }
            path == "/api/Cvck/template_list" -> {
                val index = (query["category_id"]?.toIntOrNull() ?: 0) - 1
                val dir = categories().getOrNull(index)
                if (dir == null) {
                    sendJson(exchange, envelope("1001", "unknown category ${query["category_id"]}", null))
                    return
                }
                sendEnvelope(exchange, query) { templateList(dir, index + 1, query) }
            }
            path == "/api/Cvck/effect_list" -> {
                val list = JsonArray()
                query["resource_ids"].orEmpty().split(",").map { it.trim() }.forEach { id ->
                    val zip = effects?.let { File(it, "$id.zip") }
                    if (id.isNotEmpty() && zip != null && zip.isFile) list.add(JsonObject().apply {
                        addProperty("id", id)
                        addProperty("resource_id", id)
                        addProperty("name", id)
                        addProperty("uri", md5(zip.readBytes()))
                        add("url_list", JsonArray().apply { add("${host}effects/$id.zip") })
                        addProperty("need_unzip", true)
                    })
                }
                sendJson(exchange, envelope("0", "success", JsonObject().apply { add("effect_list", list) }))
            }
            path.startsWith("/effects/") -> {
                val file = effects?.let { File(it, path.removePrefix("/effects/")) }
                if (file == null || !file.isFile || file.parentFile != effects) send(exchange, 404, "not found".toByteArray())
                else send(exchange, 200, file.readBytes(), "application/zip")
            }
            path.startsWith("/templates/") -> {
                val parts = path.removePrefix("/templates/").split("/")
                val file = categories().find { it.name == parts.getOrNull(0) }?.let { File(it, parts.getOrElse(1) { "" }) }
                if (file == null || !file.isFile || parts.size != 2) send(exchange, 404, "not found".toByteArray())
                else send(exchange, 200, file.readBytes(), "application/zip")
            }
            else -> send(exchange, 404, "not found".toByteArray())
        }
    }

    private fun templateList(dir: File, categoryId: Int, query: Map<String, String>): JsonObject {
        val zips = dir.listFiles { f -> f.name.endsWith(".zip") }?.sortedBy { it.name } ?: emptyList()
        val cursor = query["cursor"]?.toIntOrNull() ?: 0
        val count = query["count"]?.toIntOrNull() ?: zips.size
        val page = zips.drop(cursor).take(count)
        val list = JsonArray()
        page.forEachIndexed { i, zip ->
            val name = zip.name.removeSuffix(".zip")
            val item = JsonObject().apply {
                addProperty("id", categoryId * 1000L + cursor + i)
                addProperty("title", name)
                addProperty("short_title", name)
                addProperty("template_url", "${host}templates/${dir.name}/${zip.name}")
                addProperty("md5", md5(zip.readBytes()))
                addProperty("template_type", 0)
            }
            val side = File(dir, "$name.json")
            if (side.isFile) {
                JsonParser.parseString(side.readText()).asJsonObject.entrySet().forEach { (k, v) -> item.add(k, v) }
            }
            list.add(item)
        }
        val next = cursor + page.size
        return JsonObject().apply {
            add("template_list", list)
            addProperty("has_more", next < zips.size)
            addProperty("next_cursor", next)
        }
    }

    private fun sendEnvelope(exchange: HttpExchange, query: Map<String, String>, data: () -> JsonObject) {
        if (query["talnenor_sdk_version"].isNullOrEmpty()) {
            sendJson(exchange, envelope("1002", "missing talnenor_sdk_version", null))
        } else {
            sendJson(exchange, envelope("0", "success", data()))
        }
    }

    private fun envelope(ret: String, msg: String, data: JsonObject?) = JsonObject().apply {
        addProperty("ret", ret)
        addProperty("errmsg", msg)
        addProperty("systime", System.currentTimeMillis() / 1000)
        addProperty("logid", Integer.toHexString(System.identityHashCode(this)))
        data?.let { add("data", it) }
    }

    private fun sendJson(exchange: HttpExchange, body: JsonObject) =
        send(exchange, 200, body.toString().toByteArray(), "application/json")

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String = "text/plain") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val kv = it.split("=", limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        } ?: emptyMap()

    private fun md5(bytes: ByteArray) =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    companion object {
        /** Runs the server on [args] folder, port 18091 unless a second argument names another. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = LocalTemplateServer(File(args[0]), args.getOrNull(1)?.toInt() ?: 18091).start()
            println("template server on ${server.host}")
        }
    }
}
