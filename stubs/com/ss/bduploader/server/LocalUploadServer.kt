// Stand-in for the video upload server: a small HTTP server on this machine that takes a file in
// pieces and keeps it in a folder under its space and file name, answering the video id.
package com.ss.bduploader.server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.security.MessageDigest

/**
 * Keeps uploads in [folder] as `<space>/<name>`; the piece being received sits beside it as
 * `<name>.part` until the commit.
 *
 * - `PUT /upload/<space>/<name>?offset=<n>`: the body is written at byte n of the part, which must
 *   already hold exactly n bytes (else 409; offset 0 starts it over); answers `{received}`, the
 *   bytes held now;
 * - `POST /commit/<space>/<name>`: the part becomes `<space>/<name>`; answers `{vid, size, md5}`,
 *   vid being the md5 of the kept file (404 without a part);
 * a space or name that is empty or not a plain file name answers 400, all errors as `{error}`.
 */
class LocalUploadServer(private val folder: File, port: Int = 0) {

    private val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)

    /** Base url, ending in '/', for the uploader's host setting. */
    val host: String
        get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, error(e.toString()))
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): LocalUploadServer = apply { server.start() }

    fun stop() {
        server.stop(0)
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        // the whole request is read first, so a refusal doesn't cut the sender off mid-body
        val body = exchange.requestBody.readBytes()
        val parts = exchange.requestURI.path.removePrefix("/").split("/")
        val space = parts.getOrNull(1).orEmpty()
        val name = parts.getOrNull(2).orEmpty()
        if (parts.size != 3 || !plainName(space) || !plainName(name)) {
            send(exchange, 400, error("bad space or file name"))
            return
        }
        val target = File(File(folder, space), name)
        val part = File(target.path + ".part")
        when {
            parts[0] == "upload" && exchange.requestMethod == "PUT" -> {
                val offset = exchange.requestURI.rawQuery.orEmpty().split("&")
                    .firstOrNull { it.startsWith("offset=") }?.removePrefix("offset=")?.toLongOrNull() ?: 0L
                // offset 0 starts the file over; a later piece must follow the bytes held
                if (offset == 0L) part.delete()
                val held = if (part.isFile) part.length() else 0L
                if (offset != held) {
                    send(exchange, 409, JsonObject().apply { addProperty("received", held) })
                    return
                }
                part.parentFile.mkdirs()
                RandomAccessFile(part, "rw").use { it.seek(offset); it.write(body) }
                send(exchange, 200, JsonObject().apply { addProperty("received", part.length()) })
            }
            parts[0] == "commit" && exchange.requestMethod == "POST" -> {
                if (!part.isFile) {
                    send(exchange, 404, error("nothing uploaded for $space/$name"))
                    return
                }
                target.delete()
                part.renameTo(target)
                val md5 = MessageDigest.getInstance("MD5").digest(target.readBytes()).joinToString("") { "%02x".format(it) }
                send(exchange, 200, JsonObject().apply {
                    addProperty("vid", md5)
                    addProperty("size", target.length())
                    addProperty("md5", md5)
                })
            }
            else -> send(exchange, 404, error("not found"))
        }
    }

    private fun plainName(s: String) = s.isNotEmpty() && s != "." && s != ".." && !s.contains('\\')

    private fun error(msg: String) = JsonObject().apply { addProperty("error", msg) }

    private fun send(exchange: HttpExchange, code: Int, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Runs the server on [args] folder, port 18095 (BDVideoUploader's default host) unless a second argument names another. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = LocalUploadServer(File(args[0]), args.getOrNull(1)?.toInt() ?: 18095).start()
            println("upload server on ${server.host}")
        }
    }
}
