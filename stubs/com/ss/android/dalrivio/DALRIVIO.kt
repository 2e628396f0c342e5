// Stand-in for the video SDK's global entry (init, feature flags, logging). No engine is present:
// init makes the workspace and the log lines go to the registered logger; the flags and levels have
// nothing to act on.
package com.ss.android.dalrivio

import android.content.Context
import com.bef.effectsdk.ResourceFinder

object DALRIVIO {
    /** Effect SDK version this stand-in reports to the effect platform. */
    const val EFFECT_SDK_VERSION = "10.0.0"

    @JvmStatic var workspace: String? = null; private set
    private var logger: ((Int, String) -> Unit)? = null

    @JvmStatic
    fun init(context: Context, workspace: String) {
        this.workspace = workspace
        java.io.File(workspace).mkdirs()
        log(2, "init workspace $workspace")
    }

    @JvmStatic fun setEffectResourceFinder(finder: ResourceFinder) {}
    @JvmStatic fun setEnableStickerAmazing(enable: Boolean) {}
    @JvmStatic fun enableTTByteVC1Decoder(enable: Boolean) {}
    @JvmStatic fun enableGLES3(enable: Boolean) {}
    @JvmStatic fun enableNewRecorder(enable: Boolean) {}
    @JvmStatic fun enableRefactorRecorder(enable: Boolean) {}
    @JvmStatic fun enableAudioCapture(enable: Boolean) {}
    @JvmStatic fun enableHDH264HWDecoder(enable: Boolean, minSide: Int) {}
    @JvmStatic fun setLogLevel(level: Byte) {}
    @JvmStatic fun setEffectLogLevel(level: Int) {}

    @JvmStatic
    fun registerLogger(logger: (Int, String) -> Unit) {
        this.logger = logger
    }

    @JvmStatic fun getEffectSDKVer(): String = EFFECT_SDK_VERSION

    /** Hands a line to the registered logger (levels 0 verbose .. 4 error). */
    private fun log(level: Int, msg: String) {
        logger?.invoke(level, msg)
    }
}
