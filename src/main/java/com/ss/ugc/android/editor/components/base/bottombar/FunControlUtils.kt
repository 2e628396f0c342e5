package com.ss.ugc.android.editor.components.base.bottombar

import com.ss.ugc.android.editor.components.base.CKServiceProvider
import com.volcengine.ckbase.CKGlobalConstant

/**
 * Which optional entries the function bar offers, by what this build and its set-up have.
 */
object FunControlUtils {
    /** Beat tracking is a signed remote call: it needs the open-API keys. */
    @JvmStatic
    fun enableAudioBeats(): Boolean =
        CKGlobalConstant.volcAccessKey.isNotEmpty() && CKGlobalConstant.volcSecretKey.isNotEmpty()

    /** Game play effects come from the game play service (which gives the item its handler), when one is registered. */
    @JvmStatic
    fun enableGamePlay(): Boolean = CKServiceProvider.gamePlayService != null

    /** Speech recognition is not part of this build. */
    @JvmStatic
    fun enableSubtitle(): Boolean = false

    /** Text reading (speech synthesis) is not part of this build. */
    @JvmStatic
    fun enableTextToAudio(): Boolean = false
}
