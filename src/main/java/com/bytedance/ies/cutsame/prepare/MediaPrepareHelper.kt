package com.bytedance.ies.cutsame.prepare

import android.content.Context
import com.bytedance.ies.talnenor.cut_android.TemplateFilesManager
import com.ss.android.dalrivio.VEEditor
import kotlin.concurrent.thread

/**
 * Prepares picked media for the slots they fill, one item after another on a worker thread: a
 * video whose slot plays reversed gets a reversed copy of its used range (written once into the
 * media cache). Progress is 0..100; the items come back in the order given.
 */
object MediaPrepareHelper {

    interface PrepareCallback {
        fun onCancel()

        fun onFailed(failure: PrepareFailureMessage)

        fun onProgress(progress: Int)

        fun onSucceed(mediaList: List<PrepareMediaItem>)
    }

    @Volatile
    private var cancelled = false

    fun cancel() {
        cancelled = true
    }

    fun prepare(context: Context, reverseList: List<Boolean>, list: MutableList<PrepareMediaItem>, callback: PrepareCallback) {
        cancelled = false
        thread(name = "media-prepare") {
            val editor = VEEditor(TemplateFilesManager.getBaseDir(context, TemplateFilesManager.Directory.VEEDITOR))
            try {
            list.forEachIndexed { index, item ->
                if (cancelled) {
                    callback.onCancel()
                    return@thread
                }
                if (reverseList.getOrElse(index) { false } && item.isVideo) {
                    val out = PathHelper.reversePath(context, item)
                    val end = if (item.duration > 0) ((item.sourceStartTime + item.duration) / 1000).toInt() else -1
                    if (!java.io.File(out).isFile &&
                        editor.genReverseVideo(item.path, out, (item.sourceStartTime / 1000).toInt(), end) != 0) {
                        callback.onFailed(PrepareFailureMessage(index, "reverse failed: ${item.path}"))
                        return@thread
                    }
                    item.path = out
                    item.process = true
                }
                callback.onProgress((index + 1) * 100 / list.size)
            }
            callback.onSucceed(list)
            } finally {
                editor.destroy()
            }
        }
    }
}
