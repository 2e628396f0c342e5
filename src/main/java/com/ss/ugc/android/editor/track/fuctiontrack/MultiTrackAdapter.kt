package com.ss.ugc.android.editor.track.fuctiontrack

/**
 * Record state of the audio rows: while recording, the new recording's start (µs), track layer,
 * name number and wave points so far.
 */
class AudioTrackAdapter {
    var isRecording = false
        private set
    var recordPosition = 0L
        private set
    var recordLayer = 0
        private set
    var recordNumber = 0
        private set
    val recordWavePoints = mutableListOf<Float>()

    fun setRecord(recording: Boolean) {
        isRecording = recording
        if (!recording) recordWavePoints.clear()
    }

    internal fun start(position: Long, layer: Int, number: Int) {
        recordPosition = position
        recordLayer = layer
        recordNumber = number
        recordWavePoints.clear()
        isRecording = true
    }
}

/** The sub track rows' adapters. */
class MultiTrackAdapter {
    val audioTrackAdapter = AudioTrackAdapter()

    fun startRecord(recording: Boolean, position: Long, recordLayer: Int, count: Int) {
        if (recording) audioTrackAdapter.start(position, recordLayer, count) else audioTrackAdapter.setRecord(false)
    }
}
