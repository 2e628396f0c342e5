package com.ss.ugc.android.editor.base

import com.ss.ugc.android.editor.base.network.INetWorker
import com.ss.ugc.android.editor.base.theme.IEditorUIConfig
import com.ss.ugc.android.editor.core.EditorCoreInitializer
import com.ss.ugc.android.editor.core.settings.KVSettingsManager

/**
 * The editor SDK: holds the host's EditorConfig once init has run.
 */
class EditorSDK private constructor() {
    private var editorConfig: EditorConfig? = null

    val isInitialized: Boolean get() = editorConfig != null

    val config: EditorConfig get() = checkNotNull(editorConfig) { "EditorSDK has not initialized" }

    /**
     * Takes [config] (a second call keeps the first unless [replace]): settings, context and draft
     * folder go to the editor core.
     */
    @Synchronized
    fun init(config: EditorConfig, replace: Boolean = false) {
        if (editorConfig != null && !replace) return
        editorConfig = config
        KVSettingsManager.init(config.kvSettings)
        EditorCoreInitializer.getInstance().init(config.context)
        EditorCoreInitializer.getInstance().draftDir = config.draftDir
    }

    /** The host's network access; throws when the config has none. */
    fun netWorker(): INetWorker = checkNotNull(config.netWorker) { "EditorConfig has no netWorker" }

    fun functionBarConfig(): EditorConfig.IFunctionBarConfig? = config.functionBarConfig

    private var uiConfig: IEditorUIConfig? = null

    /** The look of the editor screens: the one set, else the host's config's. */
    fun editorUIConfig(): IEditorUIConfig? = uiConfig ?: editorConfig?.editorUIConfig

    fun setUIConfig(config: IEditorUIConfig) {
        uiConfig = config
    }

    companion object {
        private val sdk = EditorSDK()

        @get:JvmName("sdk")
        val instance: EditorSDK get() = sdk

        @JvmStatic
        fun getInstance(): EditorSDK = sdk
    }
}
