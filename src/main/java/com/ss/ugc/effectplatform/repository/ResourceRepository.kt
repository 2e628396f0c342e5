/*
 * Starts resource downloads: each call makes a new task id, registers the optional progress
 * listener under that id, and commits a DownloadResourceTask to the configured task manager. It
 * returns the id so callers can match later callbacks to the download.
 */
package com.ss.ugc.effectplatform.repository

import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.listener.IEffectPlatformBaseListener
import com.ss.ugc.effectplatform.model.UrlModelWithPrefix
import com.ss.ugc.effectplatform.task.DownloadResourceTask
import com.ss.ugc.effectplatform.util.TaskUtil

class ResourceRepository(private val effectConfig: EffectConfig) {

    /**
     * Wraps the plain url as the suffix of a UrlModelWithPrefix, so both overloads hand the same
     * model type to DownloadResourceTask.
     */
    fun downloadResource(
        url: String, destFilePath: String, listener: IEffectPlatformBaseListener<Float>?
    ): String {
        val uuid = TaskUtil.generateTaskId()
        // The listener is registered before the task is committed, so it is already mapped to uuid
        // when the task runs.
        listener?.let {
            effectConfig.callbackManager.putEffectPlatformBaseListener(uuid, listener)
        }
        // If taskManager is null, no task is submitted, but the id is still returned.
        effectConfig.taskManager?.commit(
            DownloadResourceTask(
                effectConfig,
                UrlModelWithPrefix(urlPrefixList = listOf(""), urlSuffix = url),
                destFilePath,
                uuid
            )
        )
        return uuid
    }

    /**
     * Same flow as the url overload, except that the caller supplies the prefix list and suffix
     * directly.
     */
    fun downloadResource(
        urlModelWithPrefix: UrlModelWithPrefix, destFilePath: String, listener: IEffectPlatformBaseListener<Float>?
    ): String {
        val uuid = TaskUtil.generateTaskId()
        listener?.let {
            effectConfig.callbackManager.putEffectPlatformBaseListener(uuid, listener)
        }
        effectConfig.taskManager?.commit(
            DownloadResourceTask(
                effectConfig,
                urlModelWithPrefix,
                destFilePath,
                uuid
            )
        )
        return uuid
    }
}
