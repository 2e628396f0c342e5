package com.ss.ugc.effectplatform.util

import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.model.LoadedModelList
import com.ss.ugc.effectplatform.model.LocalModelInfo
import com.ss.ugc.effectplatform.model.algorithm.ModelInfo
import com.ss.ugc.effectplatform.model.protocol.StdEffect

object AlgorithmUtils {

    /**
     * The models the effect needs: model_names is a JSON object from requirement to model names,
     * e.g. {"face":["tt_face_v2.0"]}; only the effect's requirements count. Null when it names
     * none.
     */
    fun getResourceNameArrayOfEffect(effect: StdEffect, jsonConverter: IJsonConverter?): List<String>? {
        val modelNames = effect.model_names
        if (modelNames.isNullOrBlank() || jsonConverter == null) return null
        val byRequirement = jsonConverter.iJsonConverter.convertJsonToObj(modelNames, Map::class.java)
        val requirements = effect.requirements.orEmpty()
        return requirements.flatMap { requirement ->
            (byRequirement[requirement] as? List<*>).orEmpty().map { it.toString() }
        }.distinct().takeIf { it.isNotEmpty() }
    }

    /**
     * The newest model of that name in the list.
     */
    fun getLatestModelInfo(name: String, loadedModelList: LoadedModelList): ModelInfo? =
        loadedModelList.modelList.filter { it.name == name }.maxWithOrNull { a, b -> compareVersions(a.version, b.version) }

    /**
     * True when there is no local copy, or the server's is newer or of another size class.
     */
    fun isModelNeedUpdate(localModelInfo: LocalModelInfo?, latestModelInfo: ModelInfo): Boolean {
        localModelInfo ?: return true
        return compareVersions(localModelInfo.version, latestModelInfo.version) < 0 ||
            localModelInfo.size != latestModelInfo.type
    }

    /** Compares dotted versions part by part, so 1.10 is newer than 1.9 and 1.0 equals 1. */
    fun compareVersions(a: String, b: String): Int {
        val x = a.split('.')
        val y = b.split('.')
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = (x.getOrNull(i)?.toLongOrNull() ?: 0L).compareTo(y.getOrNull(i)?.toLongOrNull() ?: 0L)
            if (c != 0) return c
        }
        return 0
    }
}
