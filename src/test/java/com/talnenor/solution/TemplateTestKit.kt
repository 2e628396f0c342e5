/*
 * Shared fixtures for the Robolectric template tests. A download service that copies a URL over
 * plain HTTP into the cache directory is bound in place of AndroidDownloadService, so template
 * downloads reach a local server. Two builders produce template JSON in the NLE and LV formats,
 * and zip packs such JSON into an archive a test server can hand out. waitFor pumps the main
 * looper while background work finishes. Tests call bindDownloadService during set-up, before the
 * code under test binds the download service.
 */
package com.talnenor.solution

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.bytedance.ies.cutsameconsumer.templatemodel.TemplateModel
import com.bytedance.ies.cutsameconsumer.templatemodel.TextSegment
import com.bytedance.ies.cutsameconsumer.templatemodel.VideoSegment
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentTextSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETemplateModel
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.android.ugc.cut_downloader.AbsDownloadService
import com.ss.android.ugc.cut_downloader.ERROR_CODE_DOWNLOAD_FAIL
import com.ss.android.ugc.cut_downloader_simple.AndroidDownloadService
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Test wiring for the template jobs: the system DownloadManager does not run under Robolectric,
 * so the download service bound for the app's DOWNLOAD action is one that fetches over HTTP.
 */
class HttpDownloadService : AbsDownloadService() {
    /**
     * Each call starts its own thread and returns at once, so success or error is reported on that
     * worker thread rather than the main one. Any status other than 200 reports
     * ERROR_CODE_DOWNLOAD_FAIL and writes no file.
     */
    override fun download(url: String, callback: Callback) {
        thread {
            val conn = URL(url).openConnection() as HttpURLConnection
            if (conn.responseCode != 200) {
                callback.error(url, ERROR_CODE_DOWNLOAD_FAIL)
                return@thread
            }
            // The name comes from the URL's hash code, so downloading the same URL again
            // overwrites the same cache file.
            val out = File(cacheDir, "dl_" + url.hashCode() + ".zip")
            conn.inputStream.use { input -> out.outputStream().use { input.copyTo(it) } }
            callback.success(url, out.path)
        }
    }

    override fun cancel(url: String) {}
}

object TemplateTestKit {
    fun bindDownloadService(app: Application) {
        // Building the service through Robolectric runs its onCreate before onBind is asked for
        // the binder.
        val service = Robolectric.buildService(HttpDownloadService::class.java).create().get()
        val binder = service.onBind(Intent(AbsDownloadService.SERVICE_INTERFACE))
        // After this call, a bindService from the app to the AndroidDownloadService component is
        // connected to the HTTP service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AndroidDownloadService::class.java), binder
        )
    }

    /** An NLE template: a main video track of two replaceable 2 s slots, a fixed one and a text. */
    fun nleTemplateJson(): String = NLEEditor().apply { model = NLETemplateModel().apply {
        addTrack(NLETrack().apply {
            mainTrack = true
            listOf("m1" to "true", "m2" to "true", "fixed" to "false").forEachIndexed { i, (id, mutable) ->
                addSlot(NLETrackSlot().apply {
                    // Times are in microseconds and slot i runs from i·2 s to (i+1)·2 s, so m1
                    // covers 0–2_000_000, m2 covers 2_000_000–4_000_000 and fixed covers
                    // 4_000_000–6_000_000.
                    startTime = i * 2_000_000L
                    endTime = (i + 1) * 2_000_000L
                    mainSegment = NLESegmentVideo().apply {
                        avFile = NLEResourceAV().apply {
                            resourceFile = "template_$id.mp4"
                            resourceType = NLEResType.VIDEO
                            width = 720
                            height = 1280
                        }
                        // is_mutable is stored as the string "true" or "false", so only m1 and m2
                        // are replaceable.
                        setExtra("material_id", id)
                        setExtra("is_mutable", mutable)
                    }
                })
            }
        })
        // A second, non-main track holds the text sticker t1 from 0 to 1 s.
        addTrack(NLETrack().apply {
            addSlot(NLETrackSlot().apply {
                startTime = 0
                endTime = 1_000_000L
                mainSegment = NLESegmentTextSticker().apply {
                    content = "hello"
                    setExtra("material_id", "t1")
                    setExtra("is_mutable", "true")
                }
            })
        })
    } }.store()

    /** An LV template: a replaceable 1.5 s photo slot, a fixed 1.5 s video slot and a text. */
    fun lvTemplateJson(): String = TemplateModel().apply {
        canvasWidth = 720
        canvasHeight = 1280
        // Segment i starts at i·1.5 s: the photo slot m1 starts at 0 and the video slot fixed
        // starts at 1_500_000, and each lasts 1_500_000.
        listOf("m1" to true, "fixed" to false).forEachIndexed { i, (id, mutable) ->
            videoSegments.add(VideoSegment().apply {
                materialId = id
                path = "template_$id.mp4"
                type = if (mutable) "photo" else "video"
                targetStartTime = i * 1_500_000L
                duration = 1_500_000L
                isMutable = mutable
            })
        }
        // The text t1 gets a 1 s duration but no start time.
        textSegments.add(TextSegment().apply { materialId = "t1"; text = "hi"; duration = 1_000_000L; isMutable = true })
    }.toJson()

    /**
     * Creates any missing parent folders and overwrites the file. It writes one entry per map key
     * in iteration order, with each text stored as UTF-8 bytes, and returns the same File.
     */
    fun zip(file: File, entries: Map<String, String>): File = file.apply {
        parentFile?.mkdirs()
        ZipOutputStream(outputStream()).use { zip ->
            entries.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
    }

    /** Runs the main looper until done() holds (at most 10 s). */
    fun waitFor(done: () -> Boolean) {
        // The deadline uses wall-clock time. Each round runs the tasks already due on the main
        // looper, and the short sleep gives background threads time to post their results.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // done() is checked once more after the loop, so a condition that became true in the last
        // round still passes. Otherwise an IllegalStateException "timed out" is thrown.
        check(done()) { "timed out" }
    }
}
