package com.talnenor.solution.source.effect

/**
 * The effect list reply: data holds the effects of the requested resource ids.
 */
data class EffectsResponse(val data: EffectList? = null)
