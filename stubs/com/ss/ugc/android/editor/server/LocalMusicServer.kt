// Stand-in for the music server: a small HTTP server on this machine that lists the audio files of
// a folder it is given, collection by collection, with title, author and duration read from the
// files, and serves the files.
package com.ss.ugc.android.editor.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections

/**
 * Serves [folder]: each subfolder is a collection (id and name = folder name, in name order), each
 * audio file in it (.wav, .mp3, .m4a, .aac) a music item (id = collection number * 1000 + index,
 * title / author from the WAV LIST INFO chunk (INAM, IART) or the MP3 ID3v2 tag (TIT2, TPE1), else
 * the file name and ""; duration in ms from the WAV header or the MP3 frame bitrate).
 *
 * Every answer is `{code, message, data}`, code 0 on success:
 * - `/music/collections`: `data.collections [{id, name}]`;
 * - `/music/list?collection_id=&page_index=&page_size=` (page_index from 1): `data{list, has_more}`;
 *   an unknown collection answers code 1001;
 * - `/music/custom?type=&value=&page_index=&page_size=`: the items of all collections, for type 2
 *   (search) only those whose title or author contains value;
 * - `/music/files/<collection>/<file>`: the file (404 if absent).
 */
class LocalMusicServer(private val folder: File, port: Int = 0) {

    private val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)

    /** Paths (without query) of the requests served so far, in order. */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** Base url, ending in '/', for the fetcher's host setting. */
    val host: String
        get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                requests.add(exchange.requestURI.path)
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, (e.message ?: "error").toByteArray())
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): LocalMusicServer = apply { server.start() }

    fun stop() {
        server.stop(0)
    }

    private fun collections(): List<File> =
        folder.listFiles { f -> f.isDirectory }?.sortedBy { it.name } ?: emptyList()

    private fun audioFiles(dir: File): List<File> =
        dir.listFiles { f -> f.isFile && f.extension.lowercase() in AUDIO_EXTENSIONS }?.sortedBy { it.name }
            ?: emptyList()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        when {
            path == "/music/collections" -> sendJson(exchange, envelope(0, "success", JsonObject().apply {
                add("collections", JsonArray().apply {
                    collections().forEach { dir ->
                        add(JsonObject().apply { addProperty("id", dir.name); addProperty("name", dir.name) })
                    }
                })
            }))
            path == "/music/list" -> {
                val all = collections()
                val index = all.indexOfFirst { it.name == query["collection_id"] }
                if (index < 0) {
                    sendJson(exchange, envelope(1001, "unknown collection ${query["collection_id"]}", null))
                    return
                }
                sendJson(exchange, envelope(0, "success", page(items(all[index], index + 1), query)))
            }
            path == "/music/custom" -> {
                val value = query["value"].orEmpty()
                var items = collections().flatMapIndexed { i, dir -> items(dir, i + 1) }
                if (query["type"] == "2") {
                    items = items.filter {
                        it["title"].asString.contains(value, true) || it["author"].asString.contains(value, true)
                    }
                }
                sendJson(exchange, envelope(0, "success", page(items, query)))
            }
            path.startsWith("/music/files/") -> {
                val parts = path.removePrefix("/music/files/").split("/")
                val file = collections().find { it.name == parts.getOrNull(0) }?.let { File(it, parts.getOrElse(1) { "" }) }
                if (file == null || !file.isFile || parts.size != 2) send(exchange, 404, "not found".toByteArray())
                else send(exchange, 200, file.readBytes(), "audio/${file.extension.lowercase()}")
            }
            else -> send(exchange, 404, "not found".toByteArray())
        }
    }

    private fun items(dir: File, collectionNumber: Int): List<JsonObject> =
        audioFiles(dir).mapIndexed { i, file ->
            val info = readInfo(file)
            JsonObject().apply {
                addProperty("id", collectionNumber * 1000L + i)
                addProperty("title", info.title ?: file.nameWithoutExtension)
                addProperty("author", info.author ?: "")
                addProperty("duration", info.durationMs)
                addProperty(
                    "uri",
                    "${host}music/files/${encode(dir.name)}/${encode(file.name)}"
                )
            }
        }

    private fun page(items: List<JsonObject>, query: Map<String, String>): JsonObject {
        val pageIndex = (query["page_index"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val pageSize = query["page_size"]?.toIntOrNull() ?: items.size.coerceAtLeast(1)
        val from = (pageIndex - 1) * pageSize
        val list = JsonArray().apply { items.drop(from).take(pageSize).forEach { add(it) } }
        return JsonObject().apply {
            add("list", list)
            addProperty("has_more", from + pageSize < items.size)
        }
    }

    private class AudioInfo(val title: String?, val author: String?, val durationMs: Int)

    private fun readInfo(file: File): AudioInfo {
        val bytes = file.readBytes()
        return try {
            when (file.extension.lowercase()) {
                "wav" -> readWav(bytes)
                "mp3" -> readMp3(bytes)
                else -> AudioInfo(null, null, 0)
            }
        } catch (e: RuntimeException) {
            AudioInfo(null, null, 0)
        }
    }

    /** RIFF/WAVE: duration = data size / byte rate; title and author from LIST INFO INAM / IART. */
    private fun readWav(bytes: ByteArray): AudioInfo {
        val buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        if (String(bytes, 0, 4) != "RIFF" || String(bytes, 8, 4) != "WAVE") return AudioInfo(null, null, 0)
        var pos = 12
        var byteRate = 0
        var dataSize = 0L
        var title: String? = null
        var author: String? = null
        while (pos + 8 <= bytes.size) {
            val id = String(bytes, pos, 4)
            val size = buf.getInt(pos + 4).toLong() and 0xffffffffL
            val body = pos + 8
            when (id) {
                "fmt " -> byteRate = buf.getInt(body + 8)
                "data" -> dataSize = minOf(size, (bytes.size - body).toLong())
                "LIST" -> if (String(bytes, body, 4) == "INFO") {
                    var p = body + 4
                    while (p + 8 <= minOf(body + size.toInt(), bytes.size)) {
                        val sub = String(bytes, p, 4)
                        val subSize = buf.getInt(p + 4)
                        val text = String(bytes, p + 8, subSize, Charsets.UTF_8).trimEnd('\u0000')
                        if (sub == "INAM") title = text
                        if (sub == "IART") author = text
                        p += 8 + subSize + (subSize and 1)
                    }
                }
            }
            pos = (body + size + (size and 1)).toInt()
        }
        val duration = if (byteRate > 0) (dataSize * 1000 / byteRate).toInt() else 0
        return AudioInfo(title, author, duration)
    }

    /** ID3v2 TIT2 / TPE1 (and TLEN); else the duration from the first MPEG frame's bitrate. */
    private fun readMp3(bytes: ByteArray): AudioInfo {
        var title: String? = null
        var author: String? = null
        var tagLength: String? = null
        var audioStart = 0
        if (bytes.size > 10 && String(bytes, 0, 3) == "ID3") {
            val version = bytes[3].toInt()
            val tagSize = syncSafe(bytes, 6)
            audioStart = 10 + tagSize
            var p = 10
            while (p + 10 <= minOf(audioStart, bytes.size) && bytes[p] != 0.toByte()) {
                val id = String(bytes, p, 4)
                val size = if (version >= 4) syncSafe(bytes, p + 4) else ByteBuffer.wrap(bytes, p + 4, 4).int
                if (size <= 0 || p + 10 + size > bytes.size) break
                val text = id3Text(bytes, p + 10, size)
                when (id) {
                    "TIT2" -> title = text
                    "TPE1" -> author = text
                    "TLEN" -> tagLength = text
                }
                p += 10 + size
            }
        }
        tagLength?.trim()?.toIntOrNull()?.let { return AudioInfo(title, author, it) }
        var p = audioStart
        while (p + 4 <= bytes.size && !(bytes[p] == 0xff.toByte() && (bytes[p + 1].toInt() and 0xe0) == 0xe0)) p++
        if (p + 4 > bytes.size) return AudioInfo(title, author, 0)
        val versionBits = (bytes[p + 1].toInt() shr 3) and 3
        val bitrateIndex = (bytes[p + 2].toInt() shr 4) and 0x0f
        val kbps = (if (versionBits == 3) MPEG1_L3_KBPS else MPEG2_L3_KBPS).getOrElse(bitrateIndex) { 0 }
        val duration = if (kbps > 0) ((bytes.size - p).toLong() * 8 / kbps).toInt() else 0
        return AudioInfo(title, author, duration)
    }

    private fun syncSafe(b: ByteArray, at: Int): Int =
        (b[at].toInt() and 0x7f shl 21) or (b[at + 1].toInt() and 0x7f shl 14) or
            (b[at + 2].toInt() and 0x7f shl 7) or (b[at + 3].toInt() and 0x7f)

    private fun id3Text(b: ByteArray, at: Int, size: Int): String {
        val charset = when (b[at].toInt()) {
            1 -> Charsets.UTF_16
            2 -> Charsets.UTF_16BE
            3 -> Charsets.UTF_8
            else -> Charsets.ISO_8859_1
        }
        return String(b, at + 1, size - 1, charset).trimEnd('\u0000')
    }

    private fun envelope(code: Int, message: String, data: JsonObject?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        data?.let { add("data", it) }
    }

    private fun sendJson(exchange: HttpExchange, body: JsonObject) =
        send(exchange, 200, body.toString().toByteArray(), "application/json")

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String = "text/plain") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun encode(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    private fun parseQuery(raw: String?): Map<String, String> =
        raw?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val kv = it.split("=", limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        } ?: emptyMap()

    companion object {
        private val AUDIO_EXTENSIONS = setOf("wav", "mp3", "m4a", "aac")
        private val MPEG1_L3_KBPS = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
        private val MPEG2_L3_KBPS = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)

        /** Runs the server on [args] folder, port 18092 unless a second argument names another. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = LocalMusicServer(File(args[0]), args.getOrNull(1)?.toInt() ?: 18092).start()
            println("music server on ${server.host}")
        }
    }
}
