/*
 * Collects the host's settings through Builder, whose setters fill nullable fields and return the
 * builder for chaining; builder() then copies each value into a read-only EditorConfig. Only
 * context is required, and every other field may stay null or false. EditorSDK.init passes
 * kvSettings, context and draftDir from it on to the editor core. The other fields are read later
 * through the SDK, as with netWorker, which throws there when absent.
 */
package com.ss.ugc.android.editor.base

import android.app.Activity
import android.content.Context
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.functions.IFunctionManager
import com.ss.ugc.android.editor.base.imageloder.IImageLoader
import com.ss.ugc.android.editor.base.network.INetWorker
import com.ss.ugc.android.editor.base.resource.base.IResourceProvider
import com.ss.ugc.android.editor.base.theme.IEditorUIConfig
import com.ss.ugc.android.editor.core.settings.IKVSettings
import java.io.File

/**
 * What the host gives the editor SDK: context, settings, draft folder, picture loader, function
 * bar, and what happens with a compiled video.
 */
class EditorConfig private constructor(builder: Builder) {
    /**
     * checkNotNull throws IllegalStateException with this message, so building fails at once when
     * Builder.context was never called.
     */
    val context: Context = checkNotNull(builder.context) { "EditorConfig needs a context" }
    val kvSettings: IKVSettings? = builder.kvSettings
    val draftDir: File? = builder.draftDir
    val imageLoader: IImageLoader? = builder.imageLoader
    /**
     * Its onVideoCompileDone is what runs with a finished compile's output.
     */
    val compileActionConfig: IVideoCompilerConfig? = builder.compileActionConfig
    /**
     * Stays false unless the host turns it on.
     */
    val enableAutoMaterialSelected: Boolean = builder.enableAutoMaterialSelected
    val fileProviderAuthority: String? = builder.fileProviderAuthority
    val functionBarConfig: IFunctionBarConfig? = builder.functionBarConfig
    val componentProvider: IComponentProvider? = builder.componentProvider
    val resourceProvider: IResourceProvider? = builder.resourceProvider
    val netWorker: INetWorker? = builder.netWorker
    val editorUIConfig: IEditorUIConfig? = builder.editorUIConfig

    /** The bottom function bar's entries: the root list and the menu for each selection. */
    interface IFunctionBarConfig {
        /**
         * The entries shown at the root of the bar.
         */
        fun createFunctionItemList(): ArrayList<FunctionItem>

        /** The menu for a selected slot; null when a selection of that kind has none. */
        fun onTrackSelected(track: NLETrack, slot: NLETrackSlot, functionManager: IFunctionManager): FunctionItem?

        /** The entry a click on a transition opens. */
        fun createTransactionItem(): FunctionItem

        /** Whether leaving the menu of [funcItem] goes straight back to the root list. */
        fun shouldInterceptToRoot(funcItem: FunctionItem): Boolean
    }

    /** What the editor does with a compiled video. */
    interface IVideoCompilerConfig {
        /**
         * Gets the compiled video's path and cover, the activity, and the draft id, sticker id and
         * sticker name, each of which may be null.
         */
        fun onVideoCompileDone(
            path: String,
            cover: String,
            activity: Activity,
            draftId: String?,
            stickerId: String?,
            stickerName: String?
        )
    }

    /**
     * Each setter stores its argument and returns this Builder through apply, so calls chain and a
     * repeated call keeps the last value; unset fields keep the defaults below.
     */
    class Builder {
        internal var context: Context? = null
        internal var kvSettings: IKVSettings? = null
        internal var draftDir: File? = null
        internal var imageLoader: IImageLoader? = null
        internal var compileActionConfig: IVideoCompilerConfig? = null
        internal var enableAutoMaterialSelected = false
        internal var fileProviderAuthority: String? = null
        internal var functionBarConfig: IFunctionBarConfig? = null
        internal var componentProvider: IComponentProvider? = null
        internal var resourceProvider: IResourceProvider? = null
        internal var netWorker: INetWorker? = null
        internal var editorUIConfig: IEditorUIConfig? = null

        /**
         * Keeps the application context when there is one, so the config, which EditorSDK holds
         * for the process, does not hold an activity; the given context is used only when
         * applicationContext is null.
         */
        fun context(context: Context) = apply { this.context = context.applicationContext ?: context }

        fun kvSettings(settings: IKVSettings) = apply { kvSettings = settings }

        fun draftDir(dir: File) = apply { draftDir = dir }

        fun imageLoader(loader: IImageLoader) = apply { imageLoader = loader }

        fun compileActionConfig(config: IVideoCompilerConfig) = apply { compileActionConfig = config }

        fun enableAutoMaterialSelected(enable: Boolean) = apply { enableAutoMaterialSelected = enable }

        fun fileProviderAuthority(authority: String) = apply { fileProviderAuthority = authority }

        fun functionBarConfig(config: IFunctionBarConfig) = apply { functionBarConfig = config }

        fun componentProvider(provider: IComponentProvider) = apply { componentProvider = provider }

        fun resourceProvider(provider: IResourceProvider) = apply { resourceProvider = provider }

        fun netWorker(worker: INetWorker) = apply { netWorker = worker }

        fun editorUIConfig(config: IEditorUIConfig) = apply { editorUIConfig = config }

        /**
         * Creates the EditorConfig from the values set so far and throws when context was never
         * set; the Builder stays usable for another build.
         */
        fun builder() = EditorConfig(this)
    }
}
