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

    /**
     * Sets the paths of each effect and the panel it was listed in.
     */
    fun setEffectField(effectDir: String, panel: String, effects: List<Effect>?) {
        setEffectPath(effectDir, effects)
        effects?.forEach { it.panel = panel }
    }

    /**
     * Makes each prefix joined with the file's uri the download urls of the effect's file and
     * icon; nothing changes without prefixes.
     */
    fun setUrlModel(urlPrefix: List<String>?, effects: List<Effect>?) {
        if (urlPrefix.isNullOrEmpty()) return
        effects?.forEach { effect ->
            listOf(effect.file_url, effect.icon_url).forEach { model ->
                model.uri?.takeIf { it.isNotBlank() }?.let { uri ->
                    model.url_list = urlPrefix.map { it.joinUrlSeparator() + uri }
                }
            }
        }
    }

    /**
     * Sets the paths of info stickers, named as other effects.
     */
    fun setInfoEffectPath(effectDir: String, effects: List<Effect>?) = setEffectPath(effectDir, effects)
}
