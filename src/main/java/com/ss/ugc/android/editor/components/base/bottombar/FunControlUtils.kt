package com.ss.ugc.android.editor.components.base.bottombar

import com.bytedance.news.common.service.manager.ServiceManager
import com.volcengine.ckbase.CKGlobalConstant
import com.volcengine.ckbase.service.ITalneNorService

/**
 * Which optional entries the function bar offers, by what this build and its set-up have.
 */
object FunControlUtils {
    /** Beat tracking is a signed remote call: it needs the open-API keys. */
    @JvmStatic
    fun enableAudioBeats(): Boolean =
        CKGlobalConstant.volcAccessKey.isNotEmpty() && CKGlobalConstant.volcSecretKey.isNotEmpty()

    /** Game play effects come from the template solution's service, when one is registered. */
    @JvmStatic
    fun enableGamePlay(): Boolean = ServiceManager.getService(ITalneNorService::class.java) != null

    /** Speech recognition is not part of this build. */
    @JvmStatic
    fun enableSubtitle(): Boolean = false

    /** Text reading (speech synthesis) is not part of this build. */
    @JvmStatic
    fun enableTextToAudio(): Boolean = false
}
