/*
 * Downloads a batch of effects, removing duplicates by expected MD5 first, and runs at most five
 * single-effect downloads at once. Each effect is committed as its own DownloadEffectTask, with a
 * listener registered under a fresh task id. Each callback from that listener updates the shared
 * lists and calls checkDownloadTask again. That call either starts more downloads or, once the
 * queue is empty and every distinct effect has finished, reports the batch result. The result goes
 * to the listener registered under this task's flag, on the main thread.
 */
package com.ss.ugc.effectplatform.task

import belvanex.foundation.collections.SharedMutableList
import belvanex.foundation.concurrent.lock.Lock

import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.listener.IEffectPlatformBaseListener
import com.ss.ugc.effectplatform.listener.IFetchEffectListener
import com.ss.ugc.effectplatform.model.DownloadEffectExtra
import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.expectedMd5
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.util.TaskUtil

/**
 * Declared at file level, so every instance shares it and dequeuing is serialized across all
 * batches.
 */
private val classLock = Lock()

internal class DownloadEffectListTask(
    private val effectConfig: EffectConfig,
    private val effectList: List<Effect>,
    private val taskFlag: String,
    private val extra: DownloadEffectExtra?
) : BaseTask(taskFlag, effectConfig.callbackManager) {

    // Distinct effects in first-seen order; its size is the number of results the batch waits for.
    private val needDownloadEffectList = SharedMutableList<Effect>(true)
    // Effects not yet submitted, taken from the front.
    private val waitingDownloadEffectList = SharedMutableList<Effect>(true)
    // Ids of submitted effects still awaiting a callback; its size is checked against
    // MAX_DOWNLOAD_SIZE.
    private val downloadingEffectList = SharedMutableList<String>(true)
    private val downloadedEffectList = SharedMutableList<Effect>(true)
    // Each failure keeps its exception so the first one can be reported.
    private val failedEffectList = SharedMutableList<Pair<Effect, ExceptionResult>>(true)

    init {  //去重
        // Keeps the first effect for each MD5, e.g. [A(m1), B(m2), C(m1)] gives [A, B], so two
        // results end the batch.
        val md5Set = hashSetOf<String>()
        effectList.forEach {
            val md5 = it.expectedMd5()
            if (!md5Set.contains(md5)) {
                needDownloadEffectList.add(it)
                md5Set.add(md5)
            }
        }
        waitingDownloadEffectList.addAll(needDownloadEffectList)
    }

    override fun execute() {

        // An empty input list has nothing to wait for, so success fires at once with an empty
        // list.
        if (waitingDownloadEffectList.isEmpty()) {
            onSuccess(ArrayList())
            return
        }

        //开始下载
        checkDownloadTask()
    }

    // Runs once from execute and again after every download callback, refilling free slots or
    // detecting the end.
    private fun checkDownloadTask() {
        if (waitingDownloadEffectList.isNotEmpty()) { //下载未完成

            //未超过最大下载数量
            if (downloadingEffectList.size < MAX_DOWNLOAD_SIZE) {
                // e.g. with 2 downloading, up to 3 more are started.
                val needTask = MAX_DOWNLOAD_SIZE - downloadingEffectList.size
                var index = 0
                while (index < needTask && waitingDownloadEffectList.isNotEmpty()) {
                    classLock.acquire()
                    try {  //不要把判断写到while里，会导致线程不安全
                        if (waitingDownloadEffectList.isNotEmpty()) { //下载未完成
                            val effect = waitingDownloadEffectList.removeAt(0)
                            if (effect != null) {
                                downloadEffect(effect)
                                index++
                            }
                        }
                    } finally {
                        classLock.release()
                    }
                }
            }

        } else {  //表示下载任务全部提交完成

            //需要下载的数量和已下载与下载失败的数量之和一致，表示全部结束
            if (needDownloadEffectList.size == (downloadedEffectList.size + failedEffectList.size)) {
                //完成的数量和需要下载的数量一致则表示成功，否则失败
                if (downloadedEffectList.size == needDownloadEffectList.size) {
                    // Reports the original input list, duplicates included.
                    onSuccess(effectList)
                } else {
                    val failedList = failedEffectList.map { it.first }
                    // Falls back to ExceptionResult(10002) if no failure carries an exception.
                    val exception = failedEffectList.firstOrNull()?.second
                        ?: ExceptionResult(10002)
                    onFail(failedList, exception)
                }
            }
        }
    }

    private fun downloadEffect(effect: Effect) {
        // Recorded before committing so a re-check counts it against the limit.
        downloadingEffectList.add(effect.id)
        // A separate flag per effect keeps its listener apart from the batch listener.
        val taskFlag = TaskUtil.generateTaskId()
        val effectListener = object : IFetchEffectListener {
            override fun onStart(effect: Effect?) = Unit
            override fun onProgress(
                effect: Effect?,
                progress: Int,
                contentLength: Long
            ) = Unit

            override fun onSuccess(response: Effect?) {
                // Only a non-null response changes the lists; the re-check runs either way.
                response?.run {
                    downloadingEffectList.remove(response.id)
                    downloadedEffectList.add(response)
                }
                checkDownloadTask()
            }

            override fun onFail(failedResult: Effect?, exception: ExceptionResult) {
                failedResult?.run {
                    downloadingEffectList.remove(failedResult.id)
                    failedEffectList.add(Pair(failedResult, exception))
                }
                checkDownloadTask()
            }
        }

        effectConfig.callbackManager.putEffectPlatformBaseListener(taskFlag, effectListener)
        val effectTask = DownloadEffectTask(effect, effectConfig, taskFlag, extra)
        // If taskManager is null, nothing is committed and no callback arrives for this effect.
        effectConfig.taskManager?.commit(effectTask)
    }

    fun onSuccess(downloadedEffectList: List<Effect>) {
        // The listener is removed after being called, so a later result for the same flag finds
        // none.
        runOnMainThread {
            val baseListener: IEffectPlatformBaseListener<List<Effect>>? =
                effectConfig.callbackManager.getEffectPlatformBaseListener(taskFlag)
            baseListener?.onSuccess(downloadedEffectList)
            effectConfig.callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }
    }

    fun onFail(failedList: List<Effect>, e: ExceptionResult) {
        // An empty failure list sends no callback.
        if (failedList.isNotEmpty()) {
            runOnMainThread {
                val baseListener: IEffectPlatformBaseListener<List<Effect>>? =
                    effectConfig.callbackManager.getEffectPlatformBaseListener(taskFlag)
                // Passes the full input list rather than failedList.
                baseListener?.onFail(this.effectList, e)
                effectConfig.callbackManager.removeEffectPlatformBaseListener(taskFlag)
            }
        }
    }

    override fun onCancel() {
    }

    companion object {
        /**
         * Upper bound on concurrent single-effect downloads per batch.
         */
        private const val MAX_DOWNLOAD_SIZE = 5
    }
}
