// Stand-in for the video SDK's global entry (init, feature flags, logging). No engine is present:
// it keeps the values it is given and hands its log lines to the registered logger.
package com.ss.android.dalrivio

import android.content.Context
import com.bef.effectsdk.ResourceFinder

object DALRIVIO {
    /** Effect SDK version this stand-in reports to the effect platform. */
    const val EFFECT_SDK_VERSION = "10.0.0"

    @JvmStatic var context: Context? = null; private set
    @JvmStatic var workspace: String? = null; private set
    @JvmStatic var effectResourceFinder: ResourceFinder? = null; private set
    @JvmStatic var logLevel: Byte = 0; private set
    @JvmStatic var effectLogLevel = 0; private set
    private var logger: ((Int, String) -> Unit)? = null
    private val flags = HashMap<String, Boolean>()
    @JvmStatic var hdH264HWDecoderMinSide = 0; private set

    @JvmStatic
    fun init(context: Context, workspace: String) {
        this.context = context.applicationContext ?: context
        this.workspace = workspace
        java.io.File(workspace).mkdirs()
        log(2, "init workspace $workspace")
    }

    @JvmStatic
    fun setEffectResourceFinder(finder: ResourceFinder) {
        effectResourceFinder = finder
    }

    @JvmStatic fun setEnableStickerAmazing(enable: Boolean) { flags["stickerAmazing"] = enable }
    @JvmStatic fun enableTTByteVC1Decoder(enable: Boolean) { flags["byteVC1Decoder"] = enable }
    @JvmStatic fun enableGLES3(enable: Boolean) { flags["gles3"] = enable }
    @JvmStatic fun enableNewRecorder(enable: Boolean) { flags["newRecorder"] = enable }
    @JvmStatic fun enableRefactorRecorder(enable: Boolean) { flags["refactorRecorder"] = enable }
    @JvmStatic fun enableAudioCapture(enable: Boolean) { flags["audioCapture"] = enable }

    @JvmStatic
    fun enableHDH264HWDecoder(enable: Boolean, minSide: Int) {
        flags["hdH264HWDecoder"] = enable
        hdH264HWDecoderMinSide = minSide
    }

    /** Whether the flag set by one of the enable/setEnable calls (named as above) is on. */
    @JvmStatic fun isEnabled(flag: String): Boolean = flags[flag] ?: false

    @JvmStatic fun setLogLevel(level: Byte) { logLevel = level }
    @JvmStatic fun setEffectLogLevel(level: Int) { effectLogLevel = level }

    @JvmStatic
    fun registerLogger(logger: (Int, String) -> Unit) {
        this.logger = logger
    }

    @JvmStatic fun getEffectSDKVer(): String = EFFECT_SDK_VERSION

    /** Hands a line to the registered logger (levels 0 verbose .. 4 error). */
    @JvmStatic
    fun log(level: Int, msg: String) {
        logger?.invoke(level, msg)
    }
}
