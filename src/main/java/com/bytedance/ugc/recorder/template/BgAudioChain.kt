/*
 * Swaps a model's background audio for one compiled track. onNext builds an AudioCompiler from the
 * model, runs it on the shared pool while blocking the caller, and, if the returned path is
 * non-blank and the file exists, returns a deep copy whose audio tracks are replaced by one track
 * covering the timeline. Otherwise the input, null included, comes back unchanged.
 */
package com.bytedance.ugc.recorder.template

import android.content.Context
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ugc.nlerecorder.utils.LogUtils
import com.bytedance.ugc.recorder.audio.AudioCompiler
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking

class BgAudioChain(
    val context: Context,
    val workSpace: String,
    val md5ID: String
) : IConvertorChain {
    companion object {
        /**
         * Shared by all instances. It keeps five core threads and grows to the larger of five and
         * twice the processor count (16 on eight cores). Its queue holds only three tasks, so once
         * the queue and every thread are busy, CallerRunsPolicy runs the task on the submitting
         * thread.
         */
        val ioExecutors: ExecutorService = ThreadPoolExecutor(
            // 核心线程，线程长期存在不销毁，
            5,
            // 最大线程数量，核心+临时
            maxOf(5, Runtime.getRuntime().availableProcessors() * 2),
            // 临时线程，空闲存活多长时间
            10,
            TimeUnit.MINUTES,
            // 任务队列大小，当核心线程都被占用的时候使用，如果任务数量超过此值，则临时线程参与运行
            LinkedBlockingQueue(3),
            // 线程工厂
            Executors.defaultThreadFactory(),
            // 拒绝策略：由调用线程执行
            ThreadPoolExecutor.CallerRunsPolicy()
        )
    }

    private val mJob: CompletableJob = Job()
    private val mScope = CoroutineScope(Dispatchers.Default + mJob)

    override fun onNext(nleModel: NLEModel?): NLEModel? {
        LogUtils.d("BgAudioChain  onNext")

        // Left null for a null model, so the compile step yields null and no rewrite happens.
        mAudioCompiler = nleModel?.let {
            AudioCompiler(
                context,
                workSpace,
                nleModel,
                md5ID)
        }
        var audioPath: String? = ""
        // Blocks until compilation on the pool finishes, so onNext returns the finished model
        // synchronously.
        runBlocking {
            val deferredMap: Deferred<String?> = async(ioExecutors.asCoroutineDispatcher()) {
                mAudioCompiler?.compilerAudio(false)
            }
            audioPath = deferredMap.await()
        }
        LogUtils.d("BgAudioChain audioPath =$audioPath")
        var outModel = nleModel
        if (!audioPath.isNullOrBlank()) {
            if (File(audioPath!!).exists()) {
                // Cloned so the caller's model keeps its original audio tracks.
                outModel = NLEModel.dynamicCast(nleModel!!.deepClone())
                // filter copies the matches into a new list first, so removing tracks doesn't
                // disturb the iteration.
                outModel.tracks?.filter {
                    it.trackType == NLETrackType.AUDIO
                }?.forEach {
                    outModel.removeTrack(it)
                }
                // Both the slot and the clip span zero to the model's maximum target end, so the
                // compiled audio is clipped to the timeline's length.
                val targetTime = outModel.maxTargetEnd
                val audioSlot = NLETrackSlot()
                val audioSegment = NLESegmentAudio()
                val audioResourceAV = NLEResourceAV()
                audioResourceAV.resourceFile = audioPath
                audioResourceAV.resourceType = NLEResType.AUDIO
                audioSegment.avFile = audioResourceAV
                audioSegment.setTimeClipStart(0)
                audioSegment.setTimeClipEnd(targetTime)
                audioSlot.mainSegment = audioSegment
                audioSlot.startTime = 0L
                audioSlot.endTime = targetTime
                val audioTrack = NLETrack()
                audioTrack.addSlot(audioSlot)
                outModel.addTrack(audioTrack)
            }
        }
        return outModel
    }

    internal var mAudioCompiler: AudioCompiler? = null

}
