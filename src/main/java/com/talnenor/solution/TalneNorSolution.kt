/*
 * Provides the process-wide entry point that configures the media, editing and template SDKs, runs
 * a license check, and then hands out sources and players. init stores the configs, starts the
 * SDKs and routes their logs into LogUtil. On its first call only, it also copies the license
 * bundle into the app's files directory and validates it, reporting failures through the authority
 * listener instead of throwing. The create and get methods require that init has run, and they
 * cache one source and one player per url in two maps; release listeners remove those entries so a
 * later create builds new objects. A player can only be created for a url whose source already
 * exists.
 */
package com.talnenor.solution

import android.app.Application
import android.view.SurfaceView
import com.bef.effectsdk.FileResourceFinder
import com.bytedance.ies.talnenor.cut_android.TemplateFilesManager
import com.bytedance.ies.talnenor.cut_android.TemplateSDK
import com.bytedance.ies.cutsame.veadapter.VEEditorAdapter
import com.bytedance.ies.nle.editor_jni.LogLevel
import com.bytedance.ies.nle.editor_jni.NLELogger
import com.bytedance.ies.nle.editor_jni.NLELoggerListener
import com.bytedance.ies.nle.mediapublic.NLEMediaPublic
import com.bytedance.ies.nleeditor.NLE
import com.talnenor.solution.gameplay.TalneNorGamePlay
import com.talnenor.solution.player.TalneNorPlayer
import com.talnenor.solution.player.MediaPlayer
import com.talnenor.solution.player.ModelPlayer
import com.talnenor.solution.source.TalneNorSource
import com.talnenor.solution.source.SourceInfo
import com.talnenor.solution.template.TemplateFetcher
import com.talnenor.solution.tob.LicenseManager
import com.ss.android.ugc.cut_log.LogIF
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.android.dalrivio.VEAuth
import com.ss.android.dalrivio.VEEditor
import com.ss.android.dalrivio.DALRIVIO
import com.renbetor.publish.R
import java.io.File
import java.util.HashMap

object TalneNorSolution {
    internal val TAG = "TalneNorSolution"
    const val VERSION = "4.0.2"

    /**
     * Assigned by init; these are lateinit, so reading any of them before init throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var application: Application
        private set
    internal lateinit var veEditorWorkSpace: String
        private set
    internal lateinit var authorityConfig: AuthorityConfig
        private set
    /**
     * Nullable because a template config is optional; getTemplateFetcher returns null while it is
     * unset.
     */
    internal var templateFetcherConfig: TemplateFetcherConfig? = null
        private set
    internal lateinit var effectFetcherConfig: EffectFetcherConfig
        private set

    /**
     * Becomes true at the end of the first init and guards both the one-time license work and the
     * create and get methods below.
     */
    private var init = false

    /**
     * Lazy and built from application, so the first read must come after init assigns application;
     * init reads it itself to derive veEditorWorkSpace.
     */
    internal val workSpaceConfig: WorkSpaceConfig by lazy {
        WorkSpaceConfig.Builder(application).build()
    }

    /**
     * Keyed by SourceInfo.url; createTalneNorSource inserts entries and sourceReleaseListener
     * removes them.
     */
    private val talneNorSourceMap = HashMap<String, TalneNorSource>()
    /**
     * Keyed by the same url as the source each player uses; a cached player is returned even if a
     * different SurfaceView is passed.
     */
    private val talneNorPlayerMap = HashMap<String, TalneNorPlayer>()

    /**
     * Holds whatever setNLEToken last stored; getNLEToken returns an empty string until then.
     */
    private var nleToken: String = ""

    /**
     * 注册 talnenor 的日志回调
     */
    fun setLogIf(log: LogIF) {
        LogUtil.setLogIF(log)
    }

    /**
     * Everything before the init check runs on every call, so calling init again reapplies the
     * configs and SDK settings; only the license block is limited to the first call.
     */
    fun init(
            context: Application,
            authorityConfig: AuthorityConfig,
            templateFetcherConfig: TemplateFetcherConfig? = null,
            effectFetcherConfig: EffectFetcherConfig
    ) {
        LogUtil.i(TAG, "TalneNorSolution init authorityConfig: $authorityConfig, effectFetcherConfig: $effectFetcherConfig, templateFetcherConfig: $templateFetcherConfig")
        application = context
        this.authorityConfig = authorityConfig
        this.templateFetcherConfig = templateFetcherConfig
        this.effectFetcherConfig = effectFetcherConfig

        // This editor workspace path is later handed to TalneNorPlayer and ModelPlayer.
        veEditorWorkSpace = workSpaceConfig.workSpaceDir + "/" + TemplateFilesManager.Directory.VEEDITOR

        // 初始化VE SDK
        DALRIVIO.init(application, TemplateFilesManager.getBaseDir(application) + "/" + TemplateFilesManager.Directory.DALRIVIO)
        // Effect resources are looked up under the model path from the config passed to this call;
        // a later setEffectFetcherConfig does not change this finder.
        DALRIVIO.setEffectResourceFinder(FileResourceFinder(this.effectFetcherConfig.localModelPath))
        DALRIVIO.setEnableStickerAmazing(true)
        DALRIVIO.enableHDH264HWDecoder(true, 700)
        DALRIVIO.enableTTByteVC1Decoder(true)

        VEEditor.setMaxImageBufferCount(10)
        VEEditor.setOptConfig(13060256)
        VEEditor.setEnableEffectTransition(true)
        VEEditor.setEnableEffectCanvas(true)

        VEEditor.enableHighSpeed(true)


        // 初始化剪同款sdk
        TemplateSDK.init()

        LogUtil.e(TAG, "TalneNorIF set hasLoadedLibrary to true")
        NLEMediaPublic.hasLoadedLibrary = true
        // 注册日志
        registerLog()

        if (init) {
            LogUtil.d(TAG, "不需要多次initAuth")
        } else {
            // A missing license file reports INVALID_PATH to the listener and skips the remaining
            // checks, but init still completes.
            if (!File(this.authorityConfig.licensePath).exists()) {
                LogUtil.e(TAG, "initAuth fail, licensePath no exists ${this.authorityConfig.licensePath}")
                this.authorityConfig.authorityListener?.onError(
                        LicenseManager.State.INVALID_PATH.value(),
                        context.getString(R.string.talnenor_file_not_found)
                )
            } else {
                // Old extracted bundles are deleted first so that initLicenseInfo writes fresh
                // copies from the source license; both target files live in filesDir.
                val talneNorTargetPath = "${context.filesDir}/talnenor.licbag"
                LogUtil.d(TAG, "talneNorTargetPath: $talneNorTargetPath")
                val talneNorTargetFile = File(talneNorTargetPath)
                if (talneNorTargetFile.exists()) {
                    talneNorTargetFile.delete()
                }
                val veTargetPath = "${context.filesDir}/ve.licbag"
                LogUtil.d(TAG, "VETargetPath is $veTargetPath")
                val veTargetFile = File(veTargetPath)
                if (veTargetFile.exists()) {
                    veTargetFile.delete()
                }
                // A non-zero code is only logged; the listener receives INIT_LICENSE_INFO_ERROR
                // instead of the raw code.
                var talneNorState = LicenseManager.initLicenseInfo(
                        this.authorityConfig.licensePath,
                        talneNorTargetPath,
                        veTargetPath,
                        context.packageName
                )
                if (talneNorState != 0) {
                    LogUtil.e(TAG, "initAuth fail initLicenseInfo: $talneNorState")
                    this.authorityConfig.authorityListener?.onError(
                            LicenseManager.State.INIT_LICENSE_INFO_ERROR.value(),
                            context.getString(R.string.talnenor_authentication_file_format_error)
                    )
                } else {
                    // Inside apply, this is the returned State, so the object's own config must be
                    // reached as this@TalneNorSolution.
                    LicenseManager.checkInitAuthority().apply {
                        if (this != LicenseManager.State.SUCCESS) {
                            LogUtil.e(TAG, "initAuth fail checkInitAuthority: $talneNorState")
                            this@TalneNorSolution.authorityConfig.authorityListener?.onError(
                                    this.value(),
                                    context.getString(R.string.talnenor_authentication_failed)
                            )
                        } else {
                            // Rereads the VE bundle that initLicenseInfo wrote; if it is missing,
                            // VEAuth.init is still called, with an empty path.
                            var veLicensePath = "${application.filesDir}/ve.licbag"
                            if (!File(veLicensePath!!).exists()) {
                                LogUtil.e(TAG, "veLicensePath no exists")
                                veLicensePath = ""
                            }
                            LogUtil.d(TAG, "checkVEAuth ${VEAuth.init(veLicensePath)}")
                            VEEditorAdapter.setNeedAuth(true)
                            LogUtil.i(TAG, "checkAudioAuth audioAppKey: ${this@TalneNorSolution.authorityConfig.audioAppKey}")
                            // The token is masked in the log; the log shows only whether it is
                            // empty.
                            LogUtil.i(TAG, "checkAudioAuth audioToken: ${if (this@TalneNorSolution.authorityConfig.audioToken.isNullOrEmpty()) "empty" else "***"}")
                            val ret = VEAuth.checkAudioAuth(this@TalneNorSolution.authorityConfig.audioAppKey, this@TalneNorSolution.authorityConfig.audioToken)
                            LogUtil.i(TAG, "checkAudioAuth: $ret")
                            if (ret != 0) {
                                this@TalneNorSolution.authorityConfig.authorityListener?.onError(
                                        this.value(),
                                        context.getString(R.string.talnenor_authentication_failed)
                                )
                            }
                        }
                    }
                }
            }
            // Reached whatever the license outcome, so later init calls skip this block and the
            // create and get methods stop throwing.
            init = true

        }

    }

    /**
     * Routes both SDKs' logs through LogUtil, so a LogIF registered with setLogIf receives them as
     * well.
     */
    private fun registerLog() {

        // 开启VE SDK日志
        DALRIVIO.setLogLevel(7)
        DALRIVIO.setEffectLogLevel(3)
        DALRIVIO.registerLogger(::onDALRIVIOLog)
        NLE.logLevel = LogLevel.LEVEL_DEBUG
        // Null or unrecognized levels fall back to warning; a null message is logged as the text
        // "null" because toString is called on the nullable value.
        NLE.logger = object : NLELoggerListener() {
            override fun onLog(level: LogLevel?, message: String?) {
                when (level) {
                    LogLevel.LEVEL_VERBOSE -> LogUtil.v("NLE", message.toString())
                    LogLevel.LEVEL_DEBUG -> LogUtil.d("NLE", message.toString())
                    LogLevel.LEVEL_INFO -> LogUtil.i("NLE", message.toString())
                    LogLevel.LEVEL_WARNING -> LogUtil.w("NLE", message.toString())
                    LogLevel.LEVEL_ERROR -> LogUtil.e("NLE", message.toString())
                    else -> LogUtil.w("NLE", message.toString())
                }
            }
        }
        // Gives the NLELogger singleton the same listener and level that were just assigned to
        // NLE.
        NLELogger.obtain().setDelegate(NLE.logger)
        NLELogger.obtain().setLogLevel(NLE.logLevel)
    }

    /**
     * Reads the scenes directly from the configured license file, so authorityConfig must already
     * have been set by init.
     */
    internal fun getLicenseScenes(): String {
        return LicenseManager.getLicenseScenes(authorityConfig.licensePath)
    }

    internal fun getNLEToken(): String {
        return nleToken
    }

    internal fun setNLEToken(token: String) {
        nleToken = token
    }

    fun getSDKVersion() = VERSION

    /**
     * Returns the cached source for sourceInfo.url when one exists and ignores the rest of the new
     * sourceInfo; otherwise it builds a source with the current effectFetcherConfig. For example,
     * two calls with the same url but different other fields return the same object.
     */
    fun createTalneNorSource(sourceInfo: SourceInfo): TalneNorSource {
        if (!init) {
            LogUtil.d(TAG, "createTalneNorSource fail ,need call init()")
            throw IllegalArgumentException("createTalneNorSource fail, need call init()")
        }

        val existingSource = talneNorSourceMap[sourceInfo.url]
        LogUtil.d(TAG, "createTalneNorSource: $existingSource, sourceInfo: $sourceInfo")
        val talneNorSource = existingSource ?: TalneNorSource(application, effectFetcherConfig, sourceInfo).apply {
            setReleaseListener(sourceReleaseListener)
            talneNorSourceMap[sourceInfo.url] = this
        }

        return talneNorSource
    }

    /**
     * Drops the map entry on release so the next createTalneNorSource for that url builds a fresh
     * source.
     */
    private val sourceReleaseListener: TalneNorSource.SourceReleaseListener = object : TalneNorSource.SourceReleaseListener {
        override fun onSourceRelease(value: String) {
            LogUtil.d(TAG, "onSourceRelease value=$value")
            talneNorSourceMap.remove(value)
        }
    }

    /**
     * Throws unless createTalneNorSource was called first for this url; the new player shares that
     * source and is cached under the same url.
     */
    fun createTalneNorPlayer(surfaceView: SurfaceView, url: String): TalneNorPlayer {
        if (!init) {
            LogUtil.d(TAG, "createTalneNorPlayer fail, need call init()")
            throw IllegalArgumentException("createTalneNorPlayer fail, need call init()")
        }

        val talneNorSource: TalneNorSource = talneNorSourceMap[url] ?: throw IllegalArgumentException("you need to create TalneNorSource")

        val player = talneNorPlayerMap[url] ?: TalneNorPlayer(application, veEditorWorkSpace, surfaceView, talneNorSource).apply {
            setReleaseListener(playerReleaseListener)
            talneNorPlayerMap[url] = this
        }

        return player
    }

    /**
     * Throws when init has not run, unlike getTemplateFetcher, which returns null; a null result
     * means no source is cached for the url.
     */
    fun getTalneNorSource(url: String): TalneNorSource? {
        if (!init) {
            LogUtil.d(TAG, "getTalneNorSource fail, need call init()")
            throw IllegalArgumentException("getTalneNorSource fail, need call init()")
        }
        val talneNorSource = talneNorSourceMap[url]
        LogUtil.d(TAG, "getTalneNorSource TalneNorSource is $talneNorSource , url is $url")
        return talneNorSource
    }

    fun getTalneNorPlayer(url: String): TalneNorPlayer? {
        if (!init) {
            LogUtil.d(TAG, "getTalneNorPlayer fail, need call init()")
            throw IllegalArgumentException("getTalneNorPlayer fail, need call init()")
        }
        val player = talneNorPlayerMap[url]
        LogUtil.d(TAG, "getTalneNorPlayer is $player , url is $url")
        return player
    }

    /**
     * Mirrors sourceReleaseListener for the player map: the released url is removed so the next
     * createTalneNorPlayer builds a new player.
     */
    private val playerReleaseListener: TalneNorPlayer.PlayerReleaseListener = object : TalneNorPlayer.PlayerReleaseListener {
        override fun onPlayerRelease(value: String) {
            LogUtil.d(TAG, "onPlayerRelease value=$value")
            talneNorPlayerMap.remove(value)
        }
    }

    /**
     * Neither cached nor guarded by the init flag; it reads application, so calling it before init
     * throws UninitializedPropertyAccessException.
     */
    fun createMediaPlayer(surfaceView: SurfaceView): MediaPlayer {
        return MediaPlayer(application, surfaceView)
    }

    /**
     * Not cached and not guarded by the init flag; it reads veEditorWorkSpace, which exists only
     * after init has run.
     */
    fun createModelPlayer(surfaceView: SurfaceView): ModelPlayer {
        return ModelPlayer(application, veEditorWorkSpace, surfaceView)
    }

    /**
     * Only replaces the stored config: sources created afterwards use it, while the resource
     * finder set in init keeps the old model path.
     */
    fun setEffectFetcherConfig(effectFetcherConfig: EffectFetcherConfig) {
        this.effectFetcherConfig = effectFetcherConfig
    }

    /**
     * Returns null without throwing if init has not run or no template config was given; otherwise
     * it builds a new TemplateFetcher on every call.
     */
    fun getTemplateFetcher(): TemplateFetcher? {
        if (!init) {
            LogUtil.d(TAG, "getTemplateFetcher fail, need call init()")
            return null
        }
        // Copied into a local because a mutable member property cannot be smart-cast after the
        // null check.
        val config = templateFetcherConfig
        return if (config == null) {
            LogUtil.d(TAG, "getTemplateFetcher fail, templateFetcherConfig is null")
            null
        } else {
            TemplateFetcher(config)
        }
    }

    /**
     * Created on first access and then shared for the lifetime of the process.
     */
    internal val talneNorGamePlay: TalneNorGamePlay by lazy {
        TalneNorGamePlay()
    }

    // DALRIVIO log levels: 1 debug, 2 info, 3 warn, 4 error; others are dropped
    private fun onDALRIVIOLog(level: Int, msg: String) {
        when (level) {
            1 -> {
                LogUtil.d("DALRIVIO", msg)
            }
            2 -> {
                LogUtil.i("DALRIVIO", msg)
            }
            3 -> {
                LogUtil.w("DALRIVIO", msg)
            }
            4 -> {
                LogUtil.e("DALRIVIO", msg)
            }
        }
    }

}
