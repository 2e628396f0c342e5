/*
 * Adapts one shared Gson instance to the effect platform's JSON converter interface, for the
 * config and for encoding id lists.
 */
package com.bytedance.ies.cutsame.effectfetcher

import com.google.gson.Gson
import com.ss.ugc.effectplatform.bridge.jsonconverter.IAndroidJsonConverter

object EffectGsonConverter : IAndroidJsonConverter {
    private val gson = Gson()

    override fun <T : Any> convertJsonToObj(json: String, cls: Class<T>): T = gson.fromJson(json, cls)

    override fun <T> convertObjToJson(obj: T): String? = gson.toJson(obj)
}
