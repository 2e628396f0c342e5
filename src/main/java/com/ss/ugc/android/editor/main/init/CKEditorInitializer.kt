/*
 * Brings up the editor stack once per process, in this order: logging, the video engine, the NLE
 * native library, the editor SDK, optional online music and NLE log forwarding. The one-argument
 * init builds a default CKSDKConfig from a Context, then hands it to the two-argument init.
 * Building that config copies a license file and a font out of assets when they are absent. An
 * AtomicBoolean lets only one caller run the sequence, and a thrown exception clears it so init
 * can be tried again. The private builders assemble the editor config from demo components, a
 * resource config and a function bar chosen by product type.
 */
package com.ss.ugc.android.editor.main.init

import android.app.Application
import android.content.Context
import android.widget.Toast
import com.bytedance.ies.nle.editor_jni.LogLevel
import com.bytedance.ies.nle.editor_jni.NLELoggerListener
import com.bytedance.ies.nleeditor.NLE
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.ResourceConfig
import com.ss.ugc.android.editor.base.data.MusicCollectionsResponse
import com.ss.ugc.android.editor.base.data.MusicListRequest
import com.ss.ugc.android.editor.base.data.MusicListResponse
import com.ss.ugc.android.editor.base.model.ResourceCategory
import com.ss.ugc.android.editor.base.music.IMusicFetcher
import com.ss.ugc.android.editor.base.music.MusicFetcher
import com.ss.ugc.android.editor.base.network.IFetchListener
import com.ss.ugc.android.editor.base.resource.base.EffectPanelResConfig
import com.ss.ugc.android.editor.components.base.api.MusicConfig
import com.ss.ugc.android.editor.components.music.OnlineMusicService
import com.ss.ugc.android.editor.core.utils.FileUtil
import com.ss.ugc.android.editor.core.utils.IToast
import com.ss.ugc.android.editor.core.utils.Toaster
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.config.CKEditorUIConfig
import com.ss.ugc.android.editor.main.config.CKFunctionBarConfig
import com.ss.ugc.android.editor.main.config.CKKVSettings
import com.ss.ugc.android.editor.main.config.CKLiteFunctionBarConfig
import com.ss.ugc.android.editor.main.config.CKMiniFunctionBarConfig
import com.ss.ugc.android.editor.main.config.CKSDKConfig
import com.ss.ugc.android.editor.main.init.config.FinishWithResultCompilerConfig
import com.ss.ugc.android.editor.main.resource.BuildInResourceProvider
import com.volcengine.ck.logkit.LogKit
import com.volcengine.ckbase.CKAppConfig
import com.volcengine.ckbase.CKGlobalConstant
import com.volcengine.ckbase.utils.AppUtils
import com.volcengine.ckbase.ve.VEInit
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

object CKEditorInitializer {

    /**
     * Set to true by the caller that wins compareAndSet, before setup runs, and reset to false if
     * setup throws; readers therefore see true while setup is still in progress.
     */
    val isInitialized = AtomicBoolean(false)

    const val TAG = "CKEditor"

    fun init(context: Context) {
        // Uses the application context cast to Application; the default config, including its
        // asset copies, is built even when init then returns early as redundant.
        init(context.applicationContext as Application, getDefaultCKSDKConfig(context))
    }

    fun init(app: Application, config: CKSDKConfig) {
        // Cheap early exit for repeated calls; the compareAndSet below is what lets only one
        // thread through when two race past this check.
        if (isInitialized.get()) {
            LogKit.w(TAG, "editor redundant initialization")
            return
        }

        if (isInitialized.compareAndSet(false, true)) {
            try {
                // Logging comes first so later steps can log through LogKit; once LogInitializer
                // has set its own flag, a retry after a later failure skips logging setup.
                LogInitializer.init(config.logConfig)
                VEInit.init(app, config.veConfig)
                // 载入NLE 动态库
                NLE.loadNLELibrary()
                EditorSDK.getInstance().init(config.editorConfig)
                // Online music is set up only when the config carries a MusicConfig; the default
                // config built below always does.
                config.musicConfig?.let {
                    OnlineMusicService().init(it)
                }
                // Routes NLE's own log output into LogKit under TAG_NLESDK; errors pass the raw
                // message with no throwable, other levels turn a null message into an empty
                // string, and any other level, null included, is logged as debug.
                NLE.setLogger(object : NLELoggerListener() {
                    override fun onLog(level: LogLevel?, msg: String?) {
                        when (level) {
                            LogLevel.LEVEL_ERROR -> LogKit.e(LogInitializer.TAG_NLESDK, msg, null)
                            LogLevel.LEVEL_WARNING -> LogKit.w(LogInitializer.TAG_NLESDK, msg.orEmpty())
                            LogLevel.LEVEL_INFO -> LogKit.i(LogInitializer.TAG_NLESDK, msg.orEmpty())
                            else -> LogKit.d(LogInitializer.TAG_NLESDK, msg.orEmpty())
                        }
                    }
                })
                LogKit.i(TAG, "ck-editor init success")
            } catch (e: Exception) {
                // Any Exception from the steps above is logged and the flag is cleared so a later
                // call can retry; steps that finished before the failure are not undone.
                LogKit.e(TAG, "init ck editor failed", e)
                isInitialized.set(false)
            }
        }
    }

    fun replaceEditorConfig(config: EditorConfig) {
        // Calls the editor SDK's init again with true as the second argument; it neither checks
        // nor changes isInitialized.
        EditorSDK.getInstance().init(config, true)
    }

    private fun getDefaultCKSDKConfig(context: Context): CKSDKConfig {
        // The license is copied from the bundled assets into external files storage only when no
        // copy exists yet, so later launches reuse the file.
        val licensePath = CKGlobalConstant.veLicensePath
        val licenseFile = File(context.getExternalFilesDir("license"), licensePath)
        if (!licenseFile.exists()) {
            FileUtil.copyAssetFile(context, "resource/LicenseBag.bundle/$licensePath", licenseFile.absolutePath)
        }
        // Builds the default trio: engine config, an editor config that keeps drafts under
        // filesDir/CKOneDemo, and a MusicConfig backed by MusicFetcher.
        return CKSDKConfig(
            VEInit.getDefaultVEConfig(context),
            getDefaultEditorConfigBuilder(context)
                .draftDir(File(context.filesDir, "/CKOneDemo"))
                .builder(),
            MusicConfig.Builder()
                .musicFetcher(MusicFetcher())
                .build()
        )
    }

    private fun getDefaultEditorConfigBuilder(context: Context): EditorConfig.Builder {
        // The font is copied out of assets only when absent; its absolute path is passed to
        // CKKVSettings below.
        val fontPath = File(context.filesDir, "/font/NotoSansSC-Regular.otf")
        if (!fontPath.exists()){
            FileUtil.copyAssetFile(context, "NotoSansSC-Regular.otf", fontPath.absolutePath)
        }

        // Installs a global toast that shows short Android toasts; this runs every time the
        // builder is created and replaces any earlier toast.
        Toaster.setToast(object : IToast {
            override fun show(context: Context, msg: String) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }

        })

        // Returns the unbuilt builder so the caller can add settings, such as the draft directory,
        // before building.
        return EditorConfig.Builder()
            .context(context)
            .componentProvider(DemoComponentService(context))
            .kvSettings(CKKVSettings(fontPath.absolutePath))
            .functionBarConfig(getCKFunctionBarConfig())
            .resourceProvider(BuildInResourceProvider(context, getResourceConfig(context)))
            .netWorker(DefaultNetwork(
                CKGlobalConstant.volcAccessKey,
                CKGlobalConstant.volcSecretKey
            ))
            .imageLoader(GlideImageLoader())
            .editorUIConfig(CKEditorUIConfig(context))
            .enableAutoMaterialSelected(true)
            .fileProviderAuthority(AppUtils.fileProviderAuthority)
            .compileActionConfig(FinishWithResultCompilerConfig())
    }

    /**
     * Two effect panels, picture and people, each use the same string for both keys and offer one
     * category labelled with ck_hot, keyed video_hot and people_hot respectively.
     */
    fun getResourceConfig(context: Context): ResourceConfig {
        return ResourceConfig.Builder()
            .pictureEffectResConfig(
                EffectPanelResConfig(
                    "videoeffect_picture",
                    "videoeffect_picture", listOf(
                        ResourceCategory(context.getString(R.string.ck_hot), "video_hot")
                    )
                )
            )
            .peopleEffectResConfig(
                EffectPanelResConfig(
                    "videoeffect_people",
                    "videoeffect_people", listOf(
                        ResourceCategory(context.getString(R.string.ck_hot), "people_hot")
                    )
                )
            )
            .chromaResKey("chrome_resource_key")
            .builder()
    }

    private fun getCKFunctionBarConfig(): EditorConfig.IFunctionBarConfig {
        // Mini and Lite get their reduced bars; Standard and any other product type get the full
        // CKFunctionBarConfig.
        return when (CKAppConfig.getProductType()) {
            "Mini" -> CKMiniFunctionBarConfig()
            "Lite" -> CKLiteFunctionBarConfig()
            "Standard" -> CKFunctionBarConfig()
            else -> CKFunctionBarConfig()
        }
    }

    /**
     * Music fetcher that answers every request at once, on the calling thread, with an empty
     * response; it only ever calls onSuccess.
     */
    class EmptyMusicFetcherImpl : IMusicFetcher {

        override fun fetchMusicCollections(listener: IFetchListener<MusicCollectionsResponse>) {
            listener.onSuccess(MusicCollectionsResponse())
        }

        override fun fetchMusicList(
            request: MusicListRequest,
            listener: IFetchListener<MusicListResponse>
        ) {
            listener.onSuccess(MusicListResponse())
        }

        override suspend fun fetchCustomMusic(
            request: IMusicFetcher.MusicCustomRequest,
            listener: IFetchListener<IMusicFetcher.MusicCustomResponse>
        ) {
            // Completes immediately with an empty list and false, without suspending.
            listener.onSuccess(IMusicFetcher.MusicCustomResponse(emptyList(), false))
        }
    }
}
