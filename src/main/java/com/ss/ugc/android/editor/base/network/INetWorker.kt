package com.ss.ugc.android.editor.base.network

/**
 * The host's network access for the editor's requests, handed over through EditorConfig.
 */
interface INetWorker {
    /** Runs [requestInfo] on the calling thread; null when no answer came. */
    fun execute(requestInfo: RequestInfo): NetResponse?
}
