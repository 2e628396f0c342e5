package com.ss.ugc.android.editor.main.ui.main

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.controller.ICompileListener
import com.ss.ugc.android.editor.base.controller.IDraftController
import com.ss.ugc.android.editor.base.controller.impl.DefaultCompileController
import com.ss.ugc.android.editor.base.controller.impl.DefaultDraftController
import com.ss.ugc.android.editor.base.viewmodel.BaseEditorViewModel
import com.ss.ugc.android.editor.components.base.topfunctionbar.viewmodel.TopFunctionBarViewModel
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.core.utils.EditorCoreUtil
import com.ss.ugc.android.editor.core.utils.Toaster
import com.ss.ugc.android.editor.core.vm.EditViewModelFactory
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.preview.IPreviewPanel
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The editor screen's draft (saved after edits, a burst of edits saving once) and its export.
 */
class EditorMainViewModel(activity: FragmentActivity) : BaseEditorViewModel(activity) {
    var draftId: String? = null
    var stickerId: String = ""
    var stickerName: String = ""

    val draftController: IDraftController? by lazy { DefaultDraftController(nleEditorContext) }

    private var saveJob: Job? = null

    /**
     * Saves the draft [delayMs] after the last call; [onSaved] gets the draft's id (null or empty
     * when nothing was saved). The first save keeps the new draft's id for the later ones: a save
     * that has started writing finishes before the next one waits its delay.
     */
    fun saveDraftDebounce(delayMs: Long = SAVE_DRAFT_DELAY_MS, onSaved: ((String?) -> Unit)? = null) {
        val previous = saveJob?.apply { cancel() }
        saveJob = viewModelScope.launch {
            previous?.join()
            delay(delayMs)
            val id = try {
                withContext(NonCancellable) { draftController?.saveDraftSafe(draftId ?: "", stickerId, stickerName) }
            } catch (e: Exception) {
                DLog.e(TAG, "draft save failed: $e")
                null
            }
            if (!id.isNullOrEmpty()) draftId = id
            onSaved?.invoke(id)
        }
    }

    /**
     * Exports the edit at the resolution and frame rate picked in the top bar, saves the draft, and
     * hands the video, its cover and the draft / sticker ids to the configured compile action.
     */
    fun compileVideo(activity: FragmentActivity, editorContext: NLEEditorContext, previewPanel: IPreviewPanel?) {
        previewPanel?.unSelectedSlot()
        val dir = File(activity.filesDir, "compile").apply { mkdirs() }
        val output = File(dir, "video_${System.currentTimeMillis()}.mp4").absolutePath
        val picker = EditViewModelFactory.viewModelProvider(activity)
            .get(TopFunctionBarViewModel::class.java).resolutionFpsPopupManager
        val started = DefaultCompileController(editorContext).compileVideo(output, picker.resolution, picker.fps,
            object : ICompileListener {
                override fun onCompileProgress(progress: Float) {}

                override fun onCompileDone(outputPath: String) {
                    saveDraftDebounce(0L) {
                        viewModelScope.launch {
                            val cover = withContext(Dispatchers.IO) { coverOf(editorContext, outputPath) }
                            EditorSDK.getInstance().config.compileActionConfig?.onVideoCompileDone(
                                outputPath, cover, activity, draftId, stickerId, stickerName
                            )
                        }
                    }
                }

                override fun onCompileError(code: Int, msg: String?) {
                    Toaster.show(R.string.ck_compile_failed)
                }
            })
        if (!started) Toaster.show(R.string.ck_compile_failed)
    }

    /** The cover snapshot, else a picture clip's file, else the video's first frame as JPEG beside it ("" when none). */
    private fun coverOf(editorContext: NLEEditorContext, videoPath: String): String {
        editorContext.getNLEModel().cover?.snapshot?.resourceFile?.takeIf { it.isNotBlank() }?.let { return it }
        val first = EditorCoreUtil.getFirstClipPath(editorContext.getMainTrack())
        if (first != null && isPicture(first)) return first
        val picture = EditorCoreUtil.videoFrameAt(videoPath, 0) ?: return ""
        val cover = File(videoPath.substringBeforeLast('.') + "_cover.jpg")
        FileOutputStream(cover).use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return cover.absolutePath
    }

    private fun isPicture(path: String) =
        path.substringAfterLast('.').lowercase() in setOf("jpg", "jpeg", "png", "webp", "bmp", "gif")

    companion object {
        private const val TAG = "EditorMainViewModel"
        private const val SAVE_DRAFT_DELAY_MS = 1000L

        @JvmStatic
        fun get(activity: FragmentActivity): EditorMainViewModel =
            EditViewModelFactory.viewModelProvider(activity).get(EditorMainViewModel::class.java)
    }
}
