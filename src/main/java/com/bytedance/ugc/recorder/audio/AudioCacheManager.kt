/*
 * Maps audio ids to file paths in two tiers: an in-memory LRU of ten entries in front of a
 * SharedPreferences file that persists them. Reads try memory first and then preferences, writes
 * go to both tiers, and getInstance hands out one shared instance.
 */
package com.bytedance.ugc.recorder.audio

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.LruCache

class AudioCacheManager private constructor(context: Context) {

    companion object {
        private var instance: AudioCacheManager? = null

        /**
         * Only the context from the first call is used; contexts passed later are ignored.
         */
        fun getInstance(context: Context): AudioCacheManager {
            if (instance == null) {
                synchronized(AudioCacheManager::class.java) {
                    if (instance == null) {
                        instance = AudioCacheManager(context)
                    }
                }
            }
            return instance!!
        }
    }

    private val audioCache = LruCache<String, String>(10)
    var sharedPreferences: SharedPreferences? = context.getSharedPreferences("audio_cache_", 0)

    fun getAudioCacheById(id: String): String? {
        var audioPath = audioCache[id]
        if (!audioPath.isNullOrEmpty()) {
            return audioPath
        }
        // A hit in preferences is returned without refilling the LRU. An absent or empty entry
        // yields null.
        audioPath = sharedPreferences!!.getString(id, "")
        return if (TextUtils.isEmpty(audioPath)) {
            null
        } else audioPath
    }

    fun putAudioCache(id: String, audioPath: String) {
        audioCache.put(id, audioPath)
        // commit writes synchronously, so it blocks the caller until the file is saved.
        sharedPreferences!!.edit().putString(id, audioPath).commit()
    }

}
