/*
 * Finds the newest server config for one algorithm model and downloads that model into the cache
 * directory unless a current copy is already present. It then reports the result to the DAG tasks
 * that depend on it. `run` takes a fixed path: it loads the decided model list from
 * `ModelConfigArbiter`, then resolves the newest `ModelInfo` through `collectLatestModelInfo`.
 * Next it checks built-in assets and the local cache record in `isModelDownloaded`, and only after
 * that starts a `DownloadFileTask`. Every early return first calls `notifyBehindTasksFailed` or
 * `notifyBehindTasksSuccess`, so dependent tasks are never left without a result from these paths.
 */
package com.ss.ugc.effectplatform.task.dag

import belvanex.foundation.concurrent.isMainThread
import belvanex.foundation.io.file.FileManager
import belvanex.foundation.logger.Logger
import com.ss.ugc.effectplatform.algorithm.BuiltInResourceManager
import com.ss.ugc.effectplatform.bridge.network.INetworkClient
import com.ss.ugc.effectplatform.cache.AlgorithmModelCache
import com.ss.ugc.effectplatform.cache.DiskLruCacheImpl
import com.ss.ugc.effectplatform.cache.disklrucache.DiskLruCache
import com.ss.ugc.effectplatform.model.LoadedModelList
import com.ss.ugc.effectplatform.model.LocalModelInfo
import com.ss.ugc.effectplatform.model.algorithm.ModelInfo
import com.ss.ugc.effectplatform.task.ModelConfigArbiter
import com.ss.ugc.effectplatform.util.AlgorithmUtils
import com.ss.ugc.effectplatform.util.ModelNameProcessor
import com.ss.ugc.effectplatform.util.joinFileSeperator

class DownloadModelTask(
        private val effectNetWorker: INetworkClient,
        private val buildInAssetsManager: BuiltInResourceManager,
        private val algorithmModelCache: AlgorithmModelCache,
        private val modelName: String,
        private val cacheDir: String,
        private val needUnzip: Boolean = false,
        private val businessId: Int = 0,
        private val taskFlag: String? = null
) : DagTask() {

    /**
     * All tasks built without a `taskFlag` share the same empty id.
     */
    override fun getId(): String = taskFlag ?: ""

    override fun run() {
        // A missing decided config for this `businessId` ends the task at once, before any model
        // lookup or network work.
        var loadedModelList: LoadedModelList? = ModelConfigArbiter.instance.requireDecidedConfig(businessId)
        if (loadedModelList == null) {
            // 失败结束
            notifyBehindTasksFailed(RuntimeException("model list with $businessId not found!"))
            return
        }

        // This can be null when the model is in neither the loaded list nor the single-model
        // lookup. It is also null when the blocking lookup was skipped because `run` is on the
        // main thread.
        val latestModelInfo: ModelInfo? = collectLatestModelInfo(businessId, modelName, loadedModelList)
        if (latestModelInfo == null) {
            //模型在线上配置中不存在，请查看配置
            notifyBehindTasksFailed(RuntimeException("model: $modelName not exist in server"))
            return
        }

        // 是否需要下载
        if (isModelDownloaded(latestModelInfo, modelName)) {
            // Dependents get success without any download when the built-in asset or the cached
            // copy is already current.
            notifyBehindTasksSuccess()
            return
        }

        // A fresh `ModelInfo` is built with the name taken from `modelName` through
        // `getNameOfModel`, so the cache key below comes from that name. Version, URL and type are
        // copied from the server entry.
        var downloadModelInfo: ModelInfo = ModelInfo().apply {
            name = ModelNameProcessor.getNameOfModel(modelName)
            version = latestModelInfo.version
            file_url = latestModelInfo.file_url
            type = latestModelInfo.type
        }
        Logger.d(TAG, "download model: ${downloadModelInfo.name}, version: ${downloadModelInfo.version}")

        // A null `file_url` and an empty `url_list` both end here as a failure.
        var modelList = downloadModelInfo.file_url?.url_list
        if (modelList.isNullOrEmpty()) {
            // 提前结束
            notifyBehindTasksFailed(RuntimeException("model ${downloadModelInfo.name} download url is empty!"))
            return
        }
        val fullNameFromModelInfo = ModelNameProcessor.getFullNameFromModelInfo(downloadModelInfo)
        // The download goes to `cacheDir` plus separator plus this key. `md5` is taken from
        // `file_url.uri`. `algorithmModelCache` must really be a `DiskLruCacheImpl`, or the cast
        // below throws. `run` is called directly, so the download starts on the current thread,
        // and its callbacks carry the final result to dependents.
        val cacheKey = DiskLruCache.toDiskLruCacheKey(fullNameFromModelInfo)
        // 新建下载任务，接入下游
        DownloadFileTask(effectNetWorker = effectNetWorker, urlList = modelList,
                cacheDir = cacheDir, filePath = cacheDir + FileManager.separator + cacheKey,
                needUnzip = needUnzip, lruCache = algorithmModelCache as DiskLruCacheImpl, md5 = downloadModelInfo.file_url?.uri,
                onSuccess = {
                    // 回调成功任务
                    notifyBehindTasksSuccess()
                }, onFail = {
            notifyBehindTasksFailed(it)
        }).run()
    }

    /**
     * Does nothing, so calling it does not stop a download already started by `run`.
     */
    override fun cancel() {
    }

    /**
     * The lookup has three steps, tried in order: the newest version in `loadedModelList`, then a
     * non-blocking single-model lookup, then a blocking server fetch that only happens off the
     * main thread.
     */
    private fun collectLatestModelInfo(
            businessId: Int,
            resourceName: String,
            loadedModelList: LoadedModelList
    ): ModelInfo? {
        var nameStr = ModelNameProcessor.getNameOfModel(resourceName)
        //根据模型名字，找到最新版本的模型
        var latestModelInfo: ModelInfo? = AlgorithmUtils.getLatestModelInfo(nameStr, loadedModelList)

        if (latestModelInfo == null) { // 可能有单个模型情况
            Logger.d(TAG, "$nameStr not exist in server")
            var singleModel: ModelInfo? =
                                //是否在已有model列表中的模型中拉取
                    ModelConfigArbiter.instance.requireSingleModelNonBlocking(businessId, nameStr, false)
            // On the main thread, a miss in both local lookups returns null instead of falling
            // back to the network.
            if (singleModel == null && !isMainThread()) {
                //主线程不允许同步网络请求，这边只在非主线程发起
                //这边从服务端拉取详细的模型信息
                Logger.d(TAG, "fetch single model: $nameStr from server")
                singleModel = ModelConfigArbiter.instance.requireSingleModel(businessId, nameStr)
            }
            if (singleModel == null) {
                //模型在线上配置中不存在，请查看配置
                Logger.e(TAG, "model: $nameStr fetched failed!")
                return null
            } else {
                latestModelInfo = singleModel
            }
        }
        return latestModelInfo
    }

    /**
     * The config's `type` is treated as the model size and compared with the size parsed from
     * `resourceName`.
     */
    private fun isModelDownloaded(latestModelInfo: ModelInfo, resourceName: String): Boolean {
        var nameStr = ModelNameProcessor.getNameOfModel(resourceName)
        val latestModelVersion = latestModelInfo.version
        val latestModelSize = latestModelInfo.type

        //是否是内置资源里的模型
        var isExactBuiltInResource = isExactBuiltInResource(resourceName)
        // A built-in asset only counts when its version compares equal and its size matches. For
        // example, a built-in at version "1" with latest "2" falls through to the cache check.
        if (isExactBuiltInResource) {
            // Versions are compared part by part, so "1.0" equals "1".
            val logical = AlgorithmUtils.compareVersions(ModelNameProcessor.getVersionOfModel(resourceName), latestModelVersion)
            val modelSize = ModelNameProcessor.getSizeOfModel(resourceName)
            if (logical == 0 && modelSize == latestModelSize) {
                return true // 内置 & 最新版
            }
        }

        //查找缓存里记录的本地模型
        var localModelInfo: LocalModelInfo? = algorithmModelCache.getLocalModelInfoByName(nameStr)
        // A null record is still passed to `isModelNeedUpdate`, which decides the outcome for a
        // model with no local copy.
        if (localModelInfo == null) {
            Logger.d(TAG, "local model is null with name: $nameStr")
        }

        //是否是需要更新的模型
        return !AlgorithmUtils.isModelNeedUpdate(localModelInfo, latestModelInfo)
    }

    /**
     * The caller passes the full `resourceName`, not the stripped name, so the asset under the
     * "model" directory must match the whole name.
     */
    private fun isExactBuiltInResource(nameStr: String): Boolean {
        val fileParentDir = "model"
        val exists = buildInAssetsManager.exists(fileParentDir.joinFileSeperator() + nameStr)
        if (exists) {
            Logger.d(TAG, "model: $nameStr is built in resource")
        }
        return exists
    }

    companion object {
        private const val TAG = "effect_platform"
    }

}
