package com.dalrivio.verecorder.record.utils

import android.app.Activity
import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.preview.PreviewActivity
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * The duet start: the user picks the video to record beside, its sound is taken out to a file, and
 * the recorder opens in duet mode with both.
 */
object DuetUtils {

    private val nextKey = AtomicInteger()

    /**
     * Nothing opens when the pick is left; a video whose sound can't be taken out gets a toast.
     */
    fun startDuet(activity: Activity) {
        pickVideoAndExtractAudio(activity, "ck_duet_pick_" + nextKey.getAndIncrement(), "duet") { ready, video, audio ->
            if (ready) {
                PreviewActivity.startPreviewActivity(activity, Bundle().apply {
                    putBoolean("isDuet", true)
                    putString("duetVideoPath", video.path)
                    putString("duetAudioPath", audio.path)
                })
            } else {
                ToastUtils.show(activity.getString(R.string.ck_duet_video_unusable))
            }
        }
    }

    /**
     * Asks the document picker (under [key]) for a video, copies it into the app's [dirName] folder and
     * takes its sound out beside it, on a worker thread; [done] then gets, on the main thread, whether
     * both worked and the two files. Nothing happens when the pick is left.
     */
    internal fun pickVideoAndExtractAudio(
        activity: Activity, key: String, dirName: String, done: (ready: Boolean, video: File, audio: File) -> Unit
    ) {
        var launcher: ActivityResultLauncher<String>? = null
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            key,
            ActivityResultContracts.GetContent()
        ) { uri ->
            launcher?.unregister()
            uri ?: return@register
            thread {
                val dir = File(activity.getExternalFilesDir(null) ?: activity.filesDir, dirName)
                val name = dirName + "_" + System.currentTimeMillis()
                val video = File(dir, "$name.mp4")
                val audio = File(dir, "$name.m4a")
                val ready = copy(activity, uri, video) && extractAudio(video.path, audio.path)
                activity.runOnUiThread { done(ready, video, audio) }
            }
        }
        launcher.launch("video/*")
    }

    internal fun copy(context: Context, uri: Uri, target: File): Boolean = try {
        target.parentFile?.mkdirs()
        context.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { input.copyTo(it) }
            true
        } ?: false
    } catch (e: Exception) {
        false
    }

    /**
     * Copies the first audio track of [videoPath] into an MPEG-4 file at [audioPath]; false when the
     * video has no audio track or it can't be read or written.
     */
    internal fun extractAudio(videoPath: String, audioPath: String): Boolean {
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        return try {
            extractor.setDataSource(videoPath)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return false
            val format = extractor.getTrackFormat(track)
            extractor.selectTrack(track)
            muxer = MediaMuxer(audioPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val out = muxer.addTrack(format)
            muxer.start()
            val buffer = ByteBuffer.allocate(
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 1 shl 20
            )
            val info = MediaCodec.BufferInfo()
            while (true) {
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
                muxer.writeSampleData(out, buffer, info)
                extractor.advance()
            }
            muxer.stop()
            true
        } catch (e: Exception) {
            false
        } finally {
            runCatching { muxer?.release() }
            extractor.release()
        }
    }
}
