package com.ss.ugc.effectplatform.util

import com.ss.ugc.effectplatform.cache.disklrucache.DiskLruCache
import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.protocol.StdEffect

object EffectUtils {
    /**
     * Sets where the effect is unpacked: a folder of [effectDir] named after its uri (which
     * changes with its content), or after its id when it has no uri.
     */
    fun setEffectPath(effectDir: String, effect: StdEffect) {
        val name = effect.uri?.takeIf { it.isNotBlank() } ?: effect.id
        effect.filePath = effectDir.joinFileSeperator() + DiskLruCache.toDiskLruCacheKey(name)
    }

    /**
     * Sets zipPath and unzipPath of each effect, named the same way as for a [StdEffect].
     */
    fun setEffectPath(effectDir: String, effects: List<Effect>?) {
        effects?.forEach { effect ->
            val name = effect.file_url.uri?.takeIf { it.isNotBlank() } ?: effect.id
            effect.unzipPath = effectDir.joinFileSeperator() + DiskLruCache.toDiskLruCacheKey(name)
            effect.zipPath = effect.unzipPath + ".zip"
        }
    }
}
