/*
 * Produces beat timestamps for an audio file as a pair of comma-separated strings, using three
 * tiers: an in-memory LruCache, text files under the app cache directory, and a POST to the
 * algorithms service. getAutoAudioBeats checks memory first. It then reads the file cache on the
 * IO dispatcher, and only when both miss does it call sampleAutoBeatFromRemote, which parses the
 * JSON reply through request. A fresh result goes through saveData to disk, pruning old files, and
 * then into memory. workSpace must be set by init, which getInstance runs, before any cache file
 * is touched.
 */
package com.ss.ugc.android.editor.main.bottom.panel.audio

import android.content.Context
import androidx.collection.LruCache
import com.google.gson.Gson
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.monitior.ReportUtils
import com.ss.ugc.android.editor.base.network.BaseResponse
import com.ss.ugc.android.editor.base.network.NetException
import com.ss.ugc.android.editor.base.network.RequestInfo
import com.ss.ugc.android.editor.base.network.RequestType
import com.ss.ugc.android.editor.components.base.CKServiceProvider
import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.main.bottom.panel.audio.model.AudioBeatsSampleResponse
import com.ss.ugc.android.editor.main.bottom.panel.audio.model.BeatResult
import com.ss.ugc.android.editor.main.utils.readBase64DataByPath
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AudioBeatManager private constructor() {

    private var isInitialized = false
    private lateinit var workSpace: File
    /**
     * Holds at most CACHE_MAX_NUM (10) entries, each counting as one. Keys come from
     * buildCacheKey; values are (filtered beat times, all beat times).
     */
    val lruCache = LruCache<String, Pair<String, String>>(CACHE_MAX_NUM)

    fun init(context: Context) {
        if (isInitialized) {
            return
        }
        // Each cache entry is one file in this directory, named by its key.
        workSpace = File(context.cacheDir, "/CKEditor/AudioBeatsCache")
        if (!workSpace.exists()) {
            workSpace.mkdirs()
        }
    }

    /**
     * The first string holds times of beats typed 0 or 1, and the second holds every beat time,
     * both in the service's order. For beats (0.5, type 0), (1.0, type 2), (1.5, type 1), it
     * returns ("0.5,1.5", "0.5,1.0,1.5").
     */
    suspend fun getAutoAudioBeats(audioFile: String): Pair<String, String> {
        val cacheKey = buildCacheKey(audioFile)
        val audioCache = lruCache.get(cacheKey)
        if (audioCache != null) {
            DLog.i(TAG, "getAutoAudioBeats memory cache hint: audioCache:$audioCache")
            return audioCache
        }
        return withContext(Dispatchers.IO) {
            kotlin.run {
                // A disk hit is copied into memory, so the next call for the same path returns
                // before switching dispatchers.
                val cacheFileValue = readCacheFromFile(cacheKey)
                if (cacheFileValue != null) {
                    saveToCache(cacheKey, cacheFileValue)
                    DLog.i(TAG, "getAutoAudioBeats file cache hint: audioCache:$cacheFileValue")
                    return@withContext cacheFileValue
                }
            }
            // Reached only when both caches miss. A failed request throws out of this method
            // without caching anything.
            sampleAutoBeatFromRemote(audioFile).let { result ->
                // beat types 0 and 1 go into the first list
                val first = result.beats.filter { it.beat == 0 || it.beat == 1 }
                    .joinToString(",", transform = { it.time.toString() })
                val second = result.beats.joinToString(separator = ",", transform = { it.time.toString() })
                DLog.i(TAG, "sampleAutoAudioBeats: from remote: audioResult: " + "first:$first  second:$second")
                val data = first to second
                saveData(data, cacheKey)
                return@let data
            }
        }
    }

    /**
     * Parses the "first;second" text written by saveData. ";0.5" still parses, with an empty first
     * list. A file without ';' makes split[1] throw; that is caught and reported as a miss, so the
     * caller falls back to the remote request.
     */
    private fun readCacheFromFile(cacheKey: String): Pair<String, String>? {
        val cacheFile = File(workSpace, cacheKey)
        if (!cacheFile.exists()) {
            return null
        }
        return try {
            val split = cacheFile.readText().split(";")
            split[0] to split[1]
        } catch (e: Exception) {
            null
        }
    }

    private suspend fun sampleAutoBeatFromRemote(
        audioFile: String
    ): BeatResult {
        return withContext(Dispatchers.IO) {
            val iAlgorithmsService = CKServiceProvider.getAlgorithmsService()
                ?: throw RuntimeException("AlgorithmsService is null")
            // The URL is the host and path concatenated with no separator added.
            val requestInfo = RequestInfo(iAlgorithmsService.aiServiceHost + iAlgorithmsService.aI_SERVICE_PATH)
            requestInfo.requestType = RequestType.POST
            requestInfo.contentType = "application/json"
            val requestParams = JSONObject()
            requestParams.put("algorithm", "beat_tracking")
            requestParams.put("input_img_type", "file")
            requestParams.put("conf", JSONObject().apply {
                put("gear_mode", 1)
            })
            // The whole audio file is sent inline as base64 in the JSON body.
            requestParams.put("file", readBase64DataByPath(audioFile))
            val params = requestParams.toString().toByteArray()
            requestInfo.body = params
            request<AudioBeatsSampleResponse>(requestInfo).run {
                if (isSuccess) {
                    ReportUtils.doReport("RESOURCE_USAGE", mapOf("uriFlag" to 10004))
                    // Success sends a usage report before returning the beats; otherwise the
                    // response code and message become a NetException.
                    data!!.content
                } else {
                    throw NetException(code, "errorMsg:$message")
                }
            }
        }
    }

    /**
     * The key depends only on the path string, so calls with the same path share one entry
     * whatever the file contents.
     */
    private fun buildCacheKey(audioPath: String): String = audioPath.hashCode().toString()

    private fun saveData(data: Pair<String, String>, cacheKey: String) {
        try {
            val sb = StringBuilder()
            sb.append(data.first).append(";").append(data.second)
            // Eviction counts every file in the workspace. At 50 or more, the oldest by
            // modification time are deleted until 49 remain, leaving room for the new file; with
            // 52 files, the three oldest go.
            var list = workSpace.listFiles()?.toMutableList() ?: mutableListOf()
            if (list.size >= FILE_MAX_NUM) {
                list = list.sortedBy {
                    it.lastModified()
                }.toMutableList()
                while (list.size >= FILE_MAX_NUM) {
                    list.removeFirst().delete()
                }
            }
            File(workSpace, cacheKey).apply {
                createNewFile()
                writeText(sb.toString())
            }
            // Memory caching runs only after the file write succeeds. Any failure is logged and
            // swallowed, so the caller still gets its result but neither cache holds it.
            saveToCache(cacheKey, data)
        } catch (e: Throwable) {
            DLog.e(TAG, "save wave point data error: $e")
        }
    }

    private fun saveToCache(
        key: String,
        value: Pair<String, String>
    ) {
        lruCache.put(key, value)
    }


    /**
     * Runs the network call synchronously on the caller's thread, which is why callers wrap it in
     * Dispatchers.IO.
     */
    private inline fun <reified T> request(requestInfo: RequestInfo): T {
        val execute = EditorSDK.instance.netWorker().execute(requestInfo)
        val response = if (execute != null && execute.isSuccess) {
            execute.inputStream?.let {
                val gson = Gson()
                val bufferedReader = BufferedReader(InputStreamReader(it))
                val inputAsString = try {
                    // Lines are joined without their line breaks. A read failure yields an empty
                    // string, which then fails to parse below.
                    bufferedReader.useLines { lines ->
                        lines.fold("") { some, text ->
                            "$some$text"
                        }
                    }
                } catch (e: Exception) {
                    ""
                } finally {
                    bufferedReader.close()
                }
                // A missing stream or a parse error both end as null, which becomes a NetException
                // carrying the response code.
                try {
                    gson.fromJson(inputAsString, T::class.java)
                } catch (e: Exception) {
                    DLog.e("MuseResourceProvider", "gsonConvert inputAsString:$inputAsString", e)
                    null
                }
            } ?: throw NetException(execute.code, "response is null")
        } else {
            throw NetException(execute?.code, "NetException ${execute?.errorMessage}")
        }
        // A parsed BaseResponse must have code 0 and non-null data or a NetException is thrown.
        // The check's value is discarded, and the whole object is returned as T.
        return response.run {
            (this as? BaseResponse<*>)?.let {
                if (it.code == 0) {
                    it.data ?: throw NetException(it.code, "data is null")
                } else {
                    throw NetException(it.code, "data code error")
                }
            }
            this as T
        }
    }

    companion object {
        private const val TAG = "AudioBeatManager"
        private const val CACHE_MAX_NUM = 10
        private const val FILE_MAX_NUM = 50

        private val INSTANCE = AudioBeatManager()

        /**
         * INSTANCE is created when the companion loads, and every call reruns init with the given
         * context.
         */
        fun getInstance(context: Context): AudioBeatManager {
            INSTANCE.init(context)
            return INSTANCE
        }
    }
}
