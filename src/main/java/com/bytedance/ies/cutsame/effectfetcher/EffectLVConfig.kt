package com.bytedance.ies.cutsame.effectfetcher

/**
 * Access key and app version read into the effect platform config.
 */
object EffectLVConfig {
    const val EFFECT_LV_ACCESS_KEY = "YOUR_EFFECT_ACCESS_KEY"
    const val EFFECT_LV_VERSION = "4.6.0"
}
