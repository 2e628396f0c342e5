package com.ss.ugc.effectplatform.bridge.jsonconverter

import kotlin.reflect.KClass

/**
 * The platform's JSON converter: wraps the app's [IAndroidJsonConverter] and takes Kotlin classes.
 */
class IJsonConverter(val iJsonConverter: IAndroidJsonConverter) {

    fun <T : Any> convertJsonToObject(json: String, cls: KClass<T>): T =
        iJsonConverter.convertJsonToObj(json, cls.java)

    fun <T : Any> convertObjectToJson(obj: T, cls: KClass<T>): String? =
        iJsonConverter.convertObjToJson(obj)
}
