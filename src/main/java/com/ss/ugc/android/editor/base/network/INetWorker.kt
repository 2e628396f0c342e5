package com.ss.ugc.android.editor.base.network

/**
 * The host's network access for the editor's requests, handed over through EditorConfig.
 */
interface INetWorker
