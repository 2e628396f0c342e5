/*
 * Runs AI matting for one clip at a time inside viewModelScope. startAIMatting cancels any earlier
 * job, samples the clip once a second, and sends each frame as a base64 PNG to the algorithms
 * service on the IO dispatcher. It writes each returned mask into the clip's workspace and
 * publishes progress after each one. Once all masks are in place it applies the matting to the
 * slot. job and mattingSlotId identify the current run, which lets cancelAIMattingIfNeed stop only
 * that clip and lets a replaced job leave the state alone.
 */
package com.ss.ugc.android.editor.main.bottom.panel.aigameplay

import android.graphics.Bitmap
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.android.dalrivio.VEUtils
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.network.NetException
import com.ss.ugc.android.editor.base.network.RequestInfo
import com.ss.ugc.android.editor.base.network.RequestType
import com.ss.ugc.android.editor.base.viewmodel.BaseEditorViewModel
import com.ss.ugc.android.editor.components.base.CKServiceProvider
import com.ss.ugc.android.editor.components.base.data.AiMattingProgressState
import com.ss.ugc.android.editor.components.base.data.LoadingState
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.handler.real.AIMattingNLEHandler
import com.ss.ugc.android.editor.core.vm.EditViewModelFactory
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * AI matting of a clip: a frame a second goes to the algorithms service, and the mask it answers
 * is kept in the clip's matting workspace; the state tells Loading, the progress, then Success
 * (the matting is on the slot, one undo point) or Failed.
 */
class AIMattingViewModel(activity: FragmentActivity) : BaseEditorViewModel(activity) {
    private val state = MutableLiveData<Any>()
    /**
     * Typed Any because it carries both LoadingState values and AiMattingProgressState.
     */
    val aiMattingStateLiveData: LiveData<Any> = state
    private var job: Job? = null
    /**
     * The uuid of the slot now being matted, or null when no run is active.
     */
    private var mattingSlotId: String? = null

    fun startAIMatting(slot: NLETrackSlot) {
        // A slot whose main segment is not video is ignored, and no state is posted.
        val segment = NLESegmentVideo.dynamicCast(slot.mainSegment) ?: return
        val path = segment.resource.resourceFile
        // Cancelling before reassigning job is what lets the old coroutine see that it was
        // replaced.
        job?.cancel()
        mattingSlotId = slot.uuid
        state.value = LoadingState.Loading
        job = viewModelScope.launch {
            try {
                val workspace = File(AIMattingNLEHandler.getAiMattingWorkSpace(activity, path))
                // The clip bounds divided by 1000 give the millisecond range; step 1000 takes one
                // frame per second. For example, bounds 0 and 3_500_000 give 0, 1000, 2000 and
                // 3000. maxOf(..., 1) keeps the end at least 1, so a clip starting at 0 still
                // yields frame 0.
                val times = (segment.timeClipStart / 1000 until maxOf(segment.timeClipEnd / 1000, 1) step 1000).map { it.toInt() }
                times.forEachIndexed { i, time ->
                    val mask = withContext(Dispatchers.IO) { requestMask(framePng(path, time)) }
                    // Masks are named after the frame time in milliseconds, for example 2000.png.
                    File(workspace, "$time.png").writeBytes(mask)
                    // Progress is the fraction of frames done: with 4 frames it posts 0.25, 0.5,
                    // 0.75 and then 1.0.
                    state.value = AiMattingProgressState((i + 1f) / times.size)
                }
                // Runs only after every mask has been written, as one undo point.
                nleEditorContext.editor.applyAIMatting(slot, CommitLevel.DONE)
                state.value = LoadingState.Success(slot)
            } catch (e: CancellationException) {
                // A replaced job leaves the state to the new one.
                if (job === coroutineContext[Job]) state.value = LoadingState.Failed(e)
                // Rethrown so the coroutine still ends as cancelled.
                throw e
            } catch (e: Exception) {
                state.value = LoadingState.Failed(e)
            } finally {
                // A replaced job must not clear the id, because that id now belongs to the new
                // run.
                if (job === coroutineContext[Job]) mattingSlotId = null
            }
        }
    }

    /** Stops the matting of [slot] when it is the one under way. */
    fun cancelAIMattingIfNeed(slot: NLETrackSlot) {
        if (slot.uuid == mattingSlotId) job?.cancel()
    }

    /** The frame at [time] (ms) as PNG. */
    private fun framePng(path: String, time: Int): ByteArray {
        var png: ByteArray? = null
        // The png is read right after this call returns, so only a frame delivered within the call
        // is used.
        VEUtils.getVideoFrames(path, intArrayOf(time)) { frame, width, height, _ ->
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(frame)
            png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            false
        }
        // A missing frame is thrown as NetException, so the run ends in Failed like a network
        // error.
        return png ?: throw NetException(-1, "no frame at $time ms of $path")
    }

    /** The mask (a grey PNG) the service answers for the picture [png]. */
    private fun requestMask(png: ByteArray): ByteArray {
        val service = CKServiceProvider.getAlgorithmsService() ?: throw NetException(-1, "AlgorithmsService is null")
        val requestInfo = RequestInfo(service.aiServiceHost + service.aI_SERVICE_PATH).apply {
            requestType = RequestType.POST
            contentType = "application/json"
            body = JSONObject()
                .put("algorithm", "ai_matting")
                .put("input_img_type", "file")
                .put("file", Base64.encodeToString(png, Base64.NO_WRAP))
                .toString().toByteArray()
        }
        val response = EditorSDK.instance.netWorker().execute(requestInfo)
        // A null response or a non-success HTTP status both fail the run, carrying the response
        // code when there is one.
        if (response == null || !response.isSuccess) throw NetException(response?.code, "NetException ${response?.errorMessage}")
        val json = JSONObject(response.inputStream!!.bufferedReader().use { it.readText() })
        // The service's own code must be 0; a missing code counts as -1 and fails.
        if (json.optInt("code", -1) != 0) throw NetException(json.optInt("code"), json.optString("message"))
        // The mask comes back base64-encoded under data.content.mask and is returned as raw bytes.
        return Base64.decode(json.getJSONObject("data").getJSONObject("content").getString("mask"), Base64.DEFAULT)
    }

    companion object {
        @JvmStatic
        fun get(activity: FragmentActivity): AIMattingViewModel =
            EditViewModelFactory.viewModelProvider(activity).get(AIMattingViewModel::class.java)
    }
}
