/*
 * Pipeline step that turns a JSON string into an instance of the given class through the injected
 * converter.
 */
package com.ss.ugc.effectplatform.task.pipline

import belvanex.foundation.task.IPipeLine

import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.exception.JsonException

import kotlin.reflect.KClass

class JsonParserPipeLine<T : Any>(private val iJsonConverter: IJsonConverter?,
                                  private val cls: KClass<T>) : IPipeLine<String, T> {
    override fun doJob(param: String): T {
        // A null converter only fails when a job runs, with a JsonException, not when the step is
        // built.
        val converter = iJsonConverter ?: throw JsonException("json converter is null!")
        return converter.convertJsonToObject(param, cls)
    }
}
