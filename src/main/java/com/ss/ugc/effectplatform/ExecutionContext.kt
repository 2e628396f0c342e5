package com.ss.ugc.effectplatform

import belvanex.foundation.concurrent.SharedReference
import belvanex.foundation.io.file.FileManager

import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.bridge.network.INetworkClient
import com.ss.ugc.effectplatform.listener.CallbackManager
import com.ss.ugc.effectplatform.task.TaskManager
import com.ss.ugc.effectplatform.task.pipline.FileDownloadManager

abstract class ExecutionContext {

    /**
     * Every context shares the FileManager singleton object.
     */
    val fileManager: FileManager = FileManager

    /**
     * Each context creates its own CallbackManager. Subclasses may override getCallbackManager to
     * supply another.
     */
    private val callbackManager: CallbackManager = CallbackManager()

    abstract fun getAppContext(): Any?

    abstract fun getEffectNetWorker(): SharedReference<INetworkClient>

    /**
     * BaseEffectPlatform checks this during construction.
     */
    abstract fun getJsonConverter(): IJsonConverter

    abstract fun getFileDownloadManager(): FileDownloadManager

    open fun getCallbackManager(): CallbackManager = callbackManager

    abstract fun getTaskManager() :TaskManager
}
