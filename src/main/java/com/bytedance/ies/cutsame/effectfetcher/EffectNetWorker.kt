package com.bytedance.ies.cutsame.effectfetcher

import com.ss.ugc.effectplatform.bridge.network.INetworkClient
import com.talnenor.solution.source.effect.EffectNetWorkerClient

/**
 * The effect platform's network client for the template SDK: the OkHttp client of
 * [EffectNetWorkerClient].
 */
object EffectNetWorker : INetworkClient by EffectNetWorkerClient()
