package com.ss.ugc.android.editor.components.cover

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import com.bytedance.ies.nle.editor_jni.NLECanvasType
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.ImageCoverParam
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.utils.EditorCoreUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The cover chosen on the cover page: a frame of the main track at a time on the timeline, or a
 * picture from the device, and the picture it gives.
 */
class VideoCoverViewModel(private val editorContext: NLEEditorContext) {
    /** The chosen cover's picture; null until one is loaded. */
    val coverBitmap = MutableLiveData<Bitmap?>()

    /** The chosen frame's time on the timeline (µs). */
    var frameTime: Long = editorContext.getNLEModel().cover?.videoFrameTime ?: 0L
        private set

    /** The chosen picture's file; null while a frame is chosen. */
    var imagePath: String? = null
        private set

    /** Chooses the frame at [timeUs], taken through the video SDK. */
    suspend fun selectFrame(timeUs: Long) {
        frameTime = timeUs
        imagePath = null
        coverBitmap.value = withContext(Dispatchers.IO) { frameAt(timeUs) }
    }

    fun selectImage(path: String) {
        imagePath = path
        coverBitmap.value = BitmapFactory.decodeFile(path)
    }

    /** Writes the choice into the model's cover; the page's done() records it. */
    fun saveCoverModel() {
        val path = imagePath
        if (path != null) {
            editorContext.editor.importImageCover(ImageCoverParam(path), CommitLevel.NONE)
            return
        }
        editorContext.getNLEModel().cover?.apply {
            coverMaterial?.type = NLECanvasType.VIDEO_FRAME
            videoFrameTime = frameTime
        }
    }

    /** The main track's picture at [timeUs]: a picture clip's file, or the video's frame at that point of its source. */
    private fun frameAt(timeUs: Long): Bitmap? {
        val slot = editorContext.getMainTrack().sortedSlots.lastOrNull { it.startTime <= timeUs } ?: return null
        val segment = NLESegmentVideo.dynamicCast(slot.mainSegment) ?: return null
        val file = segment.avFile?.resourceFile ?: return null
        if (segment.avFile.resourceType == NLEResType.IMAGE) return BitmapFactory.decodeFile(file)
        val sourceMs = ((segment.timeClipStart + (timeUs - slot.startTime) * segment.absSpeed) / 1000).toInt()
        return EditorCoreUtil.videoFrameAt(file, sourceMs)
    }
}
