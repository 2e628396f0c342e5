/*
 * Writes a first-frame PNG cover for each video segment of an NLE model and records the PNG path
 * on that segment. onNext blocks its caller while setCover runs on BgAudioChain's IO executor and
 * walks the video tracks and their slots. For each usable video file, setCover suspends in
 * getCoverPath until the frame callback has saved a bitmap. The same model instance comes back,
 * changed in place, or null when the input is null.
 */
package com.bytedance.ugc.recorder.template

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLENode
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.android.dalrivio.VEFrameAvailableListener
import com.ss.android.dalrivio.VEUtils
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class VideoCoverChain(val context: Context): IConvertorChain {
    private val TAG = "VideoCoverChain"

    /**
     * runBlocking holds the calling thread until the async job finishes, so the chain stays
     * synchronous while frame extraction runs on the IO executor.
     */
    override fun onNext(nleModel: NLEModel?): NLEModel? = runBlocking {
        val mCoverJob = async(BgAudioChain.ioExecutors.asCoroutineDispatcher()) {
            setCover(nleModel)
        }
        mCoverJob.await()
    }

    // Extracts the first frame of every existing video file in the video tracks and stores its path as the "cover" extra
    suspend fun setCover(nleModel: NLEModel?): NLEModel? {
        if (nleModel == null) {
            return nleModel
        }
        // A null track list ends the walk early and returns the model unchanged.
        val tracks = nleModel.sortedTracks ?: return nleModel
        tracks.filter { track ->
            track.trackType == NLETrackType.VIDEO
        }.forEach { track ->
            track.slots.forEach { slot ->
                val segmentVideo = NLESegmentVideo.dynamicCast((slot.mainSegment as NLENode))
                if (segmentVideo?.avFile?.resourceType != NLEResType.VIDEO) {
                    // This return targets the innermost forEach, so it skips only the current
                    // slot, not the rest of the track.
                    return@forEach
                }
                val resourceFile = segmentVideo.avFile.resourceFile
                if (resourceFile.isNullOrBlank() || !File(resourceFile).exists()) {
                    return@forEach
                }
                // For example, a segment with stringId abc is written to abc.png directly under
                // the app's files directory, so each later run overwrites the same file.
                val targetFilePath =  "${context.filesDir?.absolutePath}/${segmentVideo.stringId}.png"
                // The cover extra is set only when saveBitmap reported success.
                if (getCoverPath(segmentVideo.avFile.resourceFile, targetFilePath)) {
                    segmentVideo.avFile.setExtra("cover", targetFilePath)
                }
            }
        }
        return nleModel
    }

    private suspend fun getCoverPath(filePath: String, targetFile: String) = suspendCancellableCoroutine<Boolean> {
        // Only the single timestamp 0 is requested, so the callback is expected to handle one
        // frame.
        VEUtils.getVideoFrames(filePath, intArrayOf(0), object : VEFrameAvailableListener {
            override fun processFrame(
                frameBuffer: ByteBuffer,
                textureWidth: Int,
                textureHeight: Int,
                timestamp: Int
            ): Boolean {
                val bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888)
                // copyPixelsFromBuffer reads from the buffer's current position, so the buffer is
                // rewound first; at ARGB_8888, a 720x1280 frame needs 720*1280*4 = 3,686,400
                // bytes.
                bitmap.copyPixelsFromBuffer(frameBuffer.position(0))
                val result = bitmap.saveBitmap(targetFile)
                Log.d(TAG, "getCoverPath filePath: $filePath, targetFile: $targetFile, success: $result")
                // Checking isActive skips resuming a continuation that was already cancelled or
                // resumed, since a second resume would throw.
                if (it.isActive) {
                    it.resume(result)
                }
                return true
            }

        })

    }

}
