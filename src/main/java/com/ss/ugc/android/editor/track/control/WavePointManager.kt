package com.ss.ugc.android.editor.track.control

import android.content.Context
import com.ss.android.dalrivio.VEUtils
import com.ss.android.ttve.model.VEWaveformVisualizer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Wave points (0..1) of audio files from the video SDK, one point per POINT_DURATION_US of the
 * file, read on a worker thread and kept per file.
 */
class WavePointManager private constructor() {
    private val cache = ConcurrentHashMap<String, List<Float>>()
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "wave-points").apply { isDaemon = true } }

    /** Calls back (on the worker thread) with the points; empty when the file can't be read. */
    fun getWavePointList(path: String, duration: Long, callback: (List<Float>) -> Unit) {
        cache[path]?.let {
            callback(it)
            return
        }
        executor.execute {
            val count = (duration / POINT_DURATION_US).toInt().coerceIn(1, MAX_POINTS)
            val points = VEUtils.getMusicWaveData(path, VEWaveformVisualizer.SampleMax, count)?.waveBean?.toList()
            if (points != null) cache[path] = points
            callback(points ?: emptyList())
        }
    }

    companion object {
        const val POINT_DURATION_US = 30_000L
        private const val MAX_POINTS = 20_000

        @Volatile
        private var instance: WavePointManager? = null

        fun getInstance(context: Context): WavePointManager =
            instance ?: synchronized(this) { instance ?: WavePointManager().also { instance = it } }
    }
}
