// Stand-in for the algorithms service's server (audio beat tracking and AI matting): a small HTTP
// server on this machine that works on the base64 file a request carries.
package com.ss.ugc.android.editor.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.Collections
import javax.imageio.ImageIO
import java.awt.image.BufferedImage
import kotlin.math.sqrt

/**
 * Takes a POST (any path, the service's host + its path) whose JSON body is
 * `{algorithm, input_img_type, conf, file}`, `file` being the input file in base64 (MIME or plain
 * alphabet). Answers `{code, message, data: {content: …}}`, code 0 on success:
 *
 * - `algorithm: "beat_tracking"` (file: a PCM WAV, 8/16/24/32-bit or 32-bit float): the energy
 *   peaks of the mixed-down samples in 10 ms frames (a frame at least 30% of the loudest one and
 *   the loudest within 50 ms, peaks at least 100 ms apart) →
 *   `content: {beats: [{beat, time}]}`, time in seconds, beat 0 for a peak of at least 75% of the
 *   loudest, 1 for at least 50%, else 2. A file that is no PCM WAV answers code 1002.
 * - `algorithm: "ai_matting"` (file: a PNG / JPEG / BMP picture): the foreground mask, pixels whose
 *   colour lies farther than 48 (RGB distance) from the mean colour of the picture's border →
 *   `content: {width, height, mask}`, mask a grey PNG in base64 (255 foreground, 0 background).
 *   A file that is no picture answers code 1002.
 *
 * Other algorithms answer code 1001, a body that is no JSON code 1000.
 */
class LocalAlgorithmsServer(port: Int = 0) {

    private val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)

    /** Paths of the requests served so far, in order. */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** Base url, without a trailing '/', for the algorithms service's host setting. */
    val host: String
        get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                requests.add(exchange.requestURI.path)
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, (e.message ?: "error").toByteArray(), "text/plain")
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): LocalAlgorithmsServer = apply { server.start() }

    fun stop() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") {
            send(exchange, 405, "POST only".toByteArray(), "text/plain")
            return
        }
        val body = try {
            JsonParser.parseString(String(exchange.requestBody.readBytes(), Charsets.UTF_8)).asJsonObject
        } catch (e: RuntimeException) {
            sendJson(exchange, envelope(1000, "body is no JSON object", null))
            return
        }
        val file = body["file"]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        val bytes = try {
            Base64.getMimeDecoder().decode(file)
        } catch (e: IllegalArgumentException) {
            ByteArray(0)
        }
        when (val algorithm = body["algorithm"]?.takeIf { it.isJsonPrimitive }?.asString) {
            "beat_tracking" -> {
                val samples = readWavMono(bytes)
                if (samples == null) sendJson(exchange, envelope(1002, "file is no PCM WAV", null))
                else sendJson(exchange, envelope(0, "success", JsonObject().apply {
                    add("beats", beats(samples.first, samples.second))
                }))
            }
            "ai_matting" -> {
                val image = try {
                    ImageIO.read(ByteArrayInputStream(bytes))
                } catch (e: Exception) {
                    null
                }
                if (image == null) sendJson(exchange, envelope(1002, "file is no picture", null))
                else sendJson(exchange, envelope(0, "success", matte(image)))
            }
            else -> sendJson(exchange, envelope(1001, "unknown algorithm $algorithm", null))
        }
    }

    /** The mono samples (-1..1) and the sample rate of a PCM WAV, or null. */
    private fun readWavMono(bytes: ByteArray): Pair<FloatArray, Int>? {
        if (bytes.size < 12 || String(bytes, 0, 4) != "RIFF" || String(bytes, 8, 4) != "WAVE") return null
        val buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        var pos = 12
        var format = 0
        var channels = 0
        var rate = 0
        var bits = 0
        while (pos + 8 <= bytes.size) {
            val id = String(bytes, pos, 4)
            val size = buf.getInt(pos + 4)
            val body = pos + 8
            if (id == "fmt ") {
                format = buf.getShort(body).toInt()
                channels = buf.getShort(body + 2).toInt()
                rate = buf.getInt(body + 4)
                bits = buf.getShort(body + 14).toInt()
                if (format == 0xfffe && size >= 26) format = buf.getShort(body + 24).toInt()
            } else if (id == "data") {
                if (channels <= 0 || rate <= 0 || (format != 1 && format != 3)) return null
                val width = bits / 8
                if (width !in 1..4 || (format == 3 && width != 4)) return null
                val end = minOf(body + size, bytes.size)
                val frames = (end - body) / (width * channels)
                val out = FloatArray(frames)
                for (f in 0 until frames) {
                    var sum = 0f
                    for (c in 0 until channels) {
                        val at = body + (f * channels + c) * width
                        sum += when {
                            format == 3 -> buf.getFloat(at)
                            width == 1 -> ((bytes[at].toInt() and 0xff) - 128) / 128f
                            width == 2 -> buf.getShort(at) / 32768f
                            width == 3 -> ((bytes[at].toInt() and 0xff) or ((bytes[at + 1].toInt() and 0xff) shl 8) or
                                (bytes[at + 2].toInt() shl 16)) / 8388608f
                            else -> buf.getInt(at) / 2147483648f
                        }
                    }
                    out[f] = sum / channels
                }
                return out to rate
            }
            pos = body + size + (size and 1)
        }
        return null
    }

    private fun beats(samples: FloatArray, rate: Int): JsonArray {
        val frameLength = maxOf(1, rate / 100)
        val energy = FloatArray(samples.size / frameLength) { i ->
            var e = 0f
            for (s in i * frameLength until (i + 1) * frameLength) e += samples[s] * samples[s]
            e
        }
        val result = JsonArray()
        val max = energy.maxOrNull() ?: return result
        if (max <= 0f) return result
        var last = -MIN_GAP_FRAMES
        for (i in energy.indices) {
            val from = maxOf(0, i - NEIGHBOUR_FRAMES)
            val to = minOf(energy.size - 1, i + NEIGHBOUR_FRAMES)
            val isPeak = energy[i] >= PEAK_RATIO * max && (from..to).all { j ->
                energy[j] < energy[i] || (energy[j] == energy[i] && j >= i)
            }
            if (isPeak && i - last >= MIN_GAP_FRAMES) {
                last = i
                val ratio = energy[i] / max
                result.add(JsonObject().apply {
                    addProperty("beat", if (ratio >= 0.75f) 0 else if (ratio >= 0.5f) 1 else 2)
                    addProperty("time", i * frameLength.toDouble() / rate)
                })
            }
        }
        return result
    }

    private fun matte(image: BufferedImage): JsonObject {
        val w = image.width
        val h = image.height
        var r = 0.0
        var g = 0.0
        var b = 0.0
        var n = 0
        for (y in 0 until h) for (x in 0 until w) {
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                val rgb = image.getRGB(x, y)
                r += (rgb shr 16) and 0xff; g += (rgb shr 8) and 0xff; b += rgb and 0xff; n++
            }
        }
        r /= n; g /= n; b /= n
        val mask = BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY)
        for (y in 0 until h) for (x in 0 until w) {
            val rgb = image.getRGB(x, y)
            val dr = ((rgb shr 16) and 0xff) - r
            val dg = ((rgb shr 8) and 0xff) - g
            val db = (rgb and 0xff) - b
            val fg = sqrt(dr * dr + dg * dg + db * db) > MATTE_DISTANCE
            mask.raster.setSample(x, y, 0, if (fg) 255 else 0)
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(mask, "png", it) }.toByteArray()
        return JsonObject().apply {
            addProperty("width", w)
            addProperty("height", h)
            addProperty("mask", Base64.getEncoder().encodeToString(png))
        }
    }

    private fun envelope(code: Int, message: String, content: JsonObject?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        content?.let { add("data", JsonObject().apply { add("content", it) }) }
    }

    private fun sendJson(exchange: HttpExchange, body: JsonObject) =
        send(exchange, 200, body.toString().toByteArray(), "application/json")

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        private const val PEAK_RATIO = 0.3f
        private const val NEIGHBOUR_FRAMES = 5
        private const val MIN_GAP_FRAMES = 10
        private const val MATTE_DISTANCE = 48.0

        /** Runs the server on port 18093 unless the first argument names another. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = LocalAlgorithmsServer(args.getOrNull(0)?.toInt() ?: 18093).start()
            println("algorithms server on ${server.host}")
        }
    }
}
