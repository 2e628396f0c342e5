package com.ss.ugc.effectplatform.listener

import com.ss.ugc.effectplatform.model.Effect

/**
 * Follows the download of one effect.
 */
interface IFetchEffectListener : IEffectPlatformBaseListener<Effect?> {
    fun onStart(effect: Effect?)

    fun onProgress(effect: Effect?, progress: Int, contentLength: Long)
}
