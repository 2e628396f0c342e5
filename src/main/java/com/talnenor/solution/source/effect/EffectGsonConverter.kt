/*
 * Adapts Gson to the effect platform's JSON converter interface, using one shared Gson instance
 * for conversion in both directions.
 */
package com.talnenor.solution.source.effect

import com.google.gson.Gson
import com.ss.ugc.effectplatform.bridge.jsonconverter.IAndroidJsonConverter

object EffectGsonConverter : IAndroidJsonConverter {
    private val gson = Gson()
    override fun <T : Any> convertJsonToObj(json: String, cls: Class<T>): T {
        return gson.fromJson(json, cls)
    }

    override fun <T : Any?> convertObjToJson(obj: T): String? {
        return gson.toJson(obj)
    }
}
