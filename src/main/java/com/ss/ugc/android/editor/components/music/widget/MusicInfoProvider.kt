/*
 * Caches each audio file's duration in milliseconds and its waveform samples, keyed by path and
 * held through soft references that the garbage collector may clear. On a miss or a cleared entry,
 * getMusicInfo reads the waveform through VEUtils and the duration through MediaMetadataRetriever,
 * then stores the result. A null waveform returns null and caches nothing. clear empties the map.
 */
package com.ss.ugc.android.editor.components.music.widget

import android.media.MediaMetadataRetriever
import com.ss.android.ttve.model.VEWaveformVisualizer
import com.ss.android.dalrivio.VEUtils
import com.ss.ugc.android.editor.core.utils.DLog
import java.lang.ref.SoftReference

object MusicInfoProvider {

    private val MUSIC_FILE_WAVE_MAP: MutableMap<String, SoftReference<MusicFileInfo>> = HashMap()

    private fun put(filePath: String, musicFileInfo: MusicFileInfo) {
        MUSIC_FILE_WAVE_MAP[filePath] = SoftReference(musicFileInfo)
    }

    fun getMusicInfo(filePath: String): MusicFileInfo? {
        if (MUSIC_FILE_WAVE_MAP.containsKey(filePath)) {
            // A key can remain while its reference was collected; get() then yields null and the
            // entry is rebuilt and replaced.
            MUSIC_FILE_WAVE_MAP[filePath]?.get()?.let {
                return it
            }
        }

        val floatMusicWaveData = getMusicWaveFromFile(filePath)
        if (floatMusicWaveData == null) {
            DLog.i("MusicInfoProvider", " absmusic wave is null, filePath is $filePath")
            return null
        }
        val duration = getDuration(filePath)
        return MusicFileInfo(duration, floatMusicWaveData).also { put(filePath, it) }
    }

    fun clear() {
        MUSIC_FILE_WAVE_MAP.clear()
    }

    private fun getMusicWaveFromFile(path: String): FloatArray? {
        // The requested point count is the duration divided by MusicWavePreview.SAMPLE, so a zero
        // duration requests zero points.
        val waveData = VEUtils.getMusicWaveData(
            path,
            VEWaveformVisualizer.MultiChannelMean or VEWaveformVisualizer.SampleMax,
            getDuration(path) / MusicWavePreview.SAMPLE
        )
        // Null is returned when no data could be read
        return waveData?.waveBean
    }

    /**
     * A missing key, a non-numeric value or any exception gives 0, and the retriever is released
     * on every path.
     */
    private fun getDuration(path: String): Int {
        val mmr = MediaMetadataRetriever()
        return try {
            mmr.setDataSource(path)
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt() ?: 0
        } catch (e: Exception) {
            0
        } finally {
            mmr.release()
        }
    }

    data class MusicFileInfo(val duration: Int = 0, val musicWaveData: FloatArray? = null)

    private class MusicFileGetException(message: String) : IllegalStateException(message)

}
