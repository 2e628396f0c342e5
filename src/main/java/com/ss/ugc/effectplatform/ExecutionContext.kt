/*
 * Lists the runtime services an effect platform works with: file access, network client, JSON
 * converter, downloads, callbacks and tasks. Only fileManager has a default, the shared
 * FileManager object.
 */
package com.ss.ugc.effectplatform

import belvanex.foundation.concurrent.SharedReference
import belvanex.foundation.io.file.FileManager

import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.bridge.network.INetworkClient
import com.ss.ugc.effectplatform.listener.CallbackManager
import com.ss.ugc.effectplatform.task.TaskManager
import com.ss.ugc.effectplatform.task.pipline.FileDownloadManager

interface ExecutionContext {

    val fileManager: FileManager get() = FileManager

    val appContext: Any?

    val effectNetWorker: SharedReference<INetworkClient>

    /**
     * Nullable, but BaseEffectPlatform rejects a context whose converter is null.
     */
    val jsonConverter: IJsonConverter?

    val fileDownloadManager: FileDownloadManager

    val callbackManager: CallbackManager

    val taskManager :TaskManager
}
