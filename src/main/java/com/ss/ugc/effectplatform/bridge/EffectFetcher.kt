package com.ss.ugc.effectplatform.bridge

/**
 * What the algorithm resource manager hands apps to fetch effects with; [EffectPlatform] is one.
 */
interface EffectFetcher
