/*
 * Builds WAV files for the music tests and waits on asynchronous UI. writeWav assembles a
 * RIFF/WAVE file in memory: a fmt chunk for 8 kHz 16-bit mono PCM, an optional LIST INFO chunk
 * with title and author, and a data chunk of silence with short clicks. waitFor idles the main
 * looper until a condition holds or 10 s pass. resetEditorStatics nulls two private singleton
 * fields by reflection.
 */
package com.ss.ugc.android.editor.components.music

import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.Shadows.shadowOf

/** Test input: 16-bit mono WAV files (with a LIST INFO title / author, clicks at given times). */
object MusicTestKit {
    const val RATE = 8000

    fun writeWav(file: File, seconds: Double, title: String? = null, author: String? = null, clicksAt: List<Double> = emptyList()): File {
        // E.g. 1.5 s gives 12000 frames, so 24000 bytes of PCM.
        val frames = (seconds * RATE).toInt()
        val pcm = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until frames) {
            // Each click covers RATE / 200 = 40 frames (5 ms) from its start time, alternating
            // ±20000 from sample to sample.
            val click = clicksAt.any { i >= it * RATE && i < it * RATE + RATE / 200 }
            pcm.putShort(if (click) (if (i % 2 == 0) 20000 else -20000).toShort() else 0)
        }
        val info = ByteArrayOutputStream()
        fun sub(id: String, text: String) {
            // Each text is null-terminated; an odd length gets one pad byte because RIFF chunks
            // are word-aligned, while the size field keeps the unpadded length.
            val bytes = (text + "\u0000").toByteArray()
            info.write(id.toByteArray()); info.write(le(bytes.size)); info.write(bytes)
            if (bytes.size % 2 == 1) info.write(0)
        }
        title?.let { sub("INAM", it) }
        author?.let { sub("IART", it) }
        val out = ByteArrayOutputStream()
        fun chunk(id: String, body: ByteArray) {
            out.write(id.toByteArray()); out.write(le(body.size)); out.write(body)
        }
        out.write("WAVE".toByteArray())
        chunk("fmt ", ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16).array())
        // The LIST chunk is written only when a title or an author was given.
        if (info.size() > 0) chunk("LIST", "INFO".toByteArray() + info.toByteArray())
        chunk("data", pcm.array())
        val body = out.toByteArray()
        file.parentFile?.mkdirs()
        // The RIFF size counts everything after itself, which starts with "WAVE".
        file.writeBytes("RIFF".toByteArray() + le(body.size) + body)
        return file
    }

    private fun le(v: Int) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()

    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // If the loop ended on the deadline, check throws IllegalStateException("timed out").
        check(done()) { "timed out" }
    }
}

/** Leaves the editor's static set-up as before the test (no app context, no SDK config). */
fun resetEditorStatics() {
    // The names must match the private fields exactly, or getDeclaredField throws
    // NoSuchFieldException.
    listOf(
        com.ss.ugc.android.editor.core.EditorCoreInitializer.getInstance() to "appContext",
        com.ss.ugc.android.editor.base.EditorSDK.getInstance() to "editorConfig"
    ).forEach { (owner, name) ->
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, null)
    }
}
