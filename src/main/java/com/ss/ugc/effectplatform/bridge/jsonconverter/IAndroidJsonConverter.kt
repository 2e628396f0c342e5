package com.ss.ugc.effectplatform.bridge.jsonconverter

/**
 * JSON conversion the app supplies (e.g. over Gson).
 */
interface IAndroidJsonConverter {
    fun <T : Any> convertJsonToObj(json: String, cls: Class<T>): T

    fun <T> convertObjToJson(obj: T): String?
}
