/*
 * Downloads one effect package and, when the effect names algorithm resources, the models it
 * needs, then reports the result to the tasks queued behind it and to an optional listener. run
 * fills in a blank file path and may skip the download when the effect's files already exist. It
 * then checks for a network client, a URL list and a task manager. With no models, a single
 * DownloadFileTask runs directly. With models, a DAG is built where each model task waits on a
 * task that settles the model config, and the DAG's outcome is passed on.
 */
package com.ss.ugc.effectplatform.task.dag

import belvanex.foundation.io.file.FileManager
import belvanex.foundation.logger.Logger
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.UseComplexDiff
import com.ss.ugc.effectplatform.algorithm.BuiltInResourceManager
import com.ss.ugc.effectplatform.bridge.network.INetworkClient
import com.ss.ugc.effectplatform.cache.AlgorithmModelCache
import com.ss.ugc.effectplatform.cache.DiskLruCacheImpl
import com.ss.ugc.effectplatform.cache.EffectCacheManager
import com.ss.ugc.effectplatform.model.algorithm.FetchModelType
import com.ss.ugc.effectplatform.model.protocol.StdEffect
import com.ss.ugc.effectplatform.repository.AlgorithmRepository
import com.ss.ugc.effectplatform.task.ModelConfigArbiter
import com.ss.ugc.effectplatform.task.pipline.DownloadListener
import com.ss.ugc.effectplatform.util.AlgorithmUtils
import com.ss.ugc.effectplatform.util.EffectUtils
import com.ss.ugc.effectplatform.util.checkEffectChildrenFile

/**
 * businessId goes both to the model-config arbiter and to every DownloadModelTask, so the config
 * decision and the model downloads use the same business id.
 */
class DownloadEffectTask(
    val effectConfig: EffectConfig,
    val effect: StdEffect,
    val businessId: Int = 0,
    val listener: DownloadListener? = null
) : DagTask() {
    companion object {
        const val TAG = "dag/DownloadEffectTask"
    }

    override fun run() {
        // The path must be set first, because the existence check and both DownloadFileTask
        // constructions read effect.filePath.
        if (effect.filePath.isBlank()) {
            EffectUtils.setEffectPath(effectConfig.effectDir, effect)
        }

        // The shortcut applies only while the complex-diff flag is on; otherwise every run goes on
        // to download.
        if (UseComplexDiff.enableComplexDiff) {
            // if the effect files already exist, no need to download again
            if (FileManager.exists(effect.filePath) && checkEffectChildrenFile(effect.filePath)) {
                Logger.d(
                    TAG,
                    "fetchEffect: ${effect.id} name: ${effect.name} already exists!"
                )
                // Dependent tasks are notified at once, while the listener is called through
                // runOnMainThread.
                notifyBehindTasksSuccess()
                runOnMainThread { listener?.onSuccess() }
                return
            }
        }

        val algorithmConfig = AlgorithmRepository.instance.config
        // The cast is to a nullable type, so an empty holder lands in the missing-parameter check
        // below instead of throwing here.
        val innerNetworkClient = effectConfig.effectNetWorker.get() as INetworkClient?

        if (innerNetworkClient == null ||
            effect.url_list == null ||
            effectConfig.taskManager == null
        ) {
            // Any one of the three missing values gives this same exception, and nothing is
            // downloaded.
            val exp = IllegalArgumentException("missing necessary parameters")
            notifyBehindTasksFailed(exp)
            runOnMainThread { listener?.onFail(exp) }
            return
        }

        val algorithmResourceNames =
            AlgorithmUtils.getResourceNameArrayOfEffect(effect, effectConfig.jsonConverter)
        // Null and empty both mean no models; for example, ["a","b"] gives true, and [] gives
        // false.
        val needDownloadModel = (algorithmResourceNames == null || algorithmResourceNames.isEmpty()).not()

        if (!needDownloadModel) {
            // A null need_unzip counts as true, and the lambdas notify dependents and the listener
            // as soon as DownloadFileTask reports.
            val downloadEffectTask = DownloadFileTask(
                innerNetworkClient,
                effect.url_list!!,
                effectConfig.effectDir,
                effect.filePath,
                effect.need_unzip ?: true,
                effectConfig.cache.get() as DiskLruCacheImpl,
                effect.uri,
                { notifyBehindTasksSuccess(); listener?.onSuccess() },
                listener?.run { ::onProgress },
                { e: Exception -> notifyBehindTasksFailed(e); listener?.onFail(e) }
            )
            downloadEffectTask.run()
        } else {
            // No success or failure callbacks are passed here, because the outcome is reported by
            // the DAG built below.
            val downloadEffectTask = DownloadFileTask(
                innerNetworkClient,
                effect.url_list!!,
                effectConfig.effectDir,
                effect.filePath,
                effect.need_unzip ?: true,
                effectConfig.cache.get() as DiskLruCacheImpl,
                effect.uri,
                onProgress = listener?.run { ::onProgress },
            )

            // taskManager was checked for null above, so the !! matches that earlier check.
            val effectTask = DagTask.Builder(effectConfig.taskManager!!)
                .add(downloadEffectTask)

            // models may only be fetched once the model config has been decided
            val waitForModelConfigDecideTask = object : DagTask() {
                override fun run() {
                    // Success is signalled only after this call returns, so model tasks that
                    // depend on this task start after the config is decided.
                    ModelConfigArbiter.getInstance(effectConfig)
                        .requireDecidedConfig(businessId, true)
                    notifyBehindTasksSuccess()
                }

                override fun cancel() {
                }

                override fun getId(): String {
                    return ""
                }

            }
            effectTask.add(waitForModelConfigDecideTask)

            // Each resource name gets its own task. Each one depends only on the config task, not
            // on the effect file download.
            algorithmResourceNames!!.forEach {
                val curModelTask =
                    DownloadModelTask(
                        innerNetworkClient,
                        BuiltInResourceManager(algorithmConfig.appContext, algorithmConfig.exclusionPattern),
                        EffectCacheManager.getCache(algorithmConfig.algorithmDir) as AlgorithmModelCache,
                        it,
                        algorithmConfig.algorithmDir,
                        algorithmConfig.modelType == FetchModelType.ZIP,
                        businessId = businessId
                    )
                effectTask.add(curModelTask).dependOn(waitForModelConfigDecideTask)
            }

            // Both outcomes of the whole DAG are forwarded to dependents and then to the listener
            // on the main thread.
            effectTask.onSuccess {
                notifyBehindTasksSuccess()
                runOnMainThread { listener?.onSuccess() }
            }.onFail {
                notifyBehindTasksFailed(it)
                runOnMainThread { listener?.onFail(it) }
            }.build().run()
        }
    }

    /**
     * cancel has an empty body, so a running download is not stopped through this task.
     */
    override fun cancel() {
    }

    override fun getId(): String {
        return ""
    }
}
