/*
 * start opens the microphone, chooses a layer, posts a started RecordState and leaves reading to a
 * worker thread. The worker writes samples after a 44-byte placeholder and posts the growing wave.
 * stop clears isRecording, which ends the worker's loop, then joins it so the header is written,
 * posts the stopped state and adds the file. The state carries the start position and layer from
 * start to stop.
 */
package com.ss.ugc.android.editor.main.bottom.panel.record

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ss.ugc.android.editor.components.base.api.ISoundRecordService.RecordState
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.api.params.AudioParam
import com.ss.ugc.android.editor.core.getAddTrackLayer
import com.ss.ugc.android.editor.core.getAudioTrackList
import com.ss.ugc.android.editor.core.getCurrentPosition
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.getRecordSegmentCount
import com.ss.ugc.android.editor.core.utils.Toaster
import com.ss.ugc.android.editor.main.R
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread
import kotlin.math.abs

/**
 * The microphone recording of the activity's editor: from [start] the sound goes to a 16-bit mono
 * WAV file and each read of [CHUNK] samples adds a wave point (its peak, 0..1); [stop] adds the
 * file as a recording slot where the playhead stood at the start, named as the track panel counts
 * recordings.
 */
class SoundRecordViewModel(private val editorContext: NLEEditorContext, private val context: Context) : ViewModel() {
    /**
     * Each post is a fresh copy of the worker's list.
     */
    val wavePoints = MutableLiveData<MutableList<Float>>()
    val state = MutableLiveData<RecordState>()

    /**
     * Volatile because the worker thread polls it as its loop condition, and it is written only
     * inside this class.
     */
    @Volatile
    var isRecording = false
        private set
    private var worker: Thread? = null
    private var file: File? = null

    fun start() {
        if (isRecording) return
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
            maxOf(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), CHUNK * 2)
        )
        // On a failed initialisation, the recorder is released and a toast shown, with no state
        // changed.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            Toaster.show(R.string.ck_record_failed)
            return
        }
        val model = editorContext.getNLEModel()
        // Scaled by 1000 to the unit of slot times, so 3 500 becomes 3 500 000.
        val position = editorContext.getCurrentPosition() * 1000
        // Picks the first audio track none of whose slots ends after the playhead. A track whose
        // slots end at 2 000 000 qualifies for a playhead at 3 000 000; with no such track, a new
        // layer is used.
        val layer = getAudioTrackList(model).firstOrNull { track -> track.slots.none { it.endTime > position } }?.layer
            ?: getAddTrackLayer(model, "audio")
        // Uses the external files directory, or internal storage when that is null; the timestamp
        // keeps names apart.
        val out = File(context.getExternalFilesDir(null) ?: context.filesDir, "record_audio/record_${System.currentTimeMillis()}.wav")
        out.parentFile?.mkdirs()
        file = out
        isRecording = true
        state.value = RecordState(true, position, layer)
        record.startRecording()
        editorContext.player.play()
        worker = thread(name = "sound-record") {
            val points = mutableListOf<Float>()
            val samples = ShortArray(CHUNK)
            val bytes = ByteBuffer.allocate(CHUNK * 2).order(ByteOrder.LITTLE_ENDIAN)
            RandomAccessFile(out, "rw").use { wav ->
                wav.setLength(0)
                wav.write(ByteArray(HEADER))
                while (isRecording) {
                    val n = record.read(samples, 0, CHUNK)
                    // A read returning zero or an error code is skipped, and the loop rechecks
                    // isRecording.
                    if (n <= 0) continue
                    bytes.clear()
                    for (i in 0 until n) bytes.putShort(samples[i])
                    wav.write(bytes.array(), 0, n * 2)
                    // The peak absolute sample over 32768: a peak of 16384 gives 0.5.
                    points.add((0 until n).maxOf { abs(samples[it].toInt()) } / 32768f)
                    wavePoints.postValue(points.toMutableList())
                }
                // Done on the worker after the loop, so stop's join also waits for this.
                record.stop()
                record.release()
                wav.seek(0)
                // The data size is everything after the header: one second is 88 200 bytes.
                wav.write(wavHeader((wav.length() - HEADER).toInt()))
            }
        }
    }

    /** Ends the recording and adds it on an audio track at its start. */
    fun stop() {
        if (!isRecording) return
        isRecording = false
        // Waits until the file and its header are complete before the file is added.
        worker?.join()
        editorContext.player.pause()
        val started = state.value ?: return
        state.value = started.copy(isRecording = false)
        val name = context.getString(R.string.ck_record_audio)
        // With two recordings already named this way, the new one gets the suffix 3.
        val count = getRecordSegmentCount(editorContext.getNLEModel(), name) + 1
        editorContext.editor.addAudioTrack(AudioParam(name + count, file!!.path, startTime = started.position, isRecord = true))
    }

    /** Ends a recording under way and tells that the recorder closed. */
    fun close() {
        stop()
        // Posted even when nothing was recording, with position and layer zeroed.
        state.value = RecordState(isRecording = false, position = 0, recordLayer = 0, closeRecord = true)
    }

    /**
     * The header holds the RIFF size (36 plus data), a 16-byte fmt chunk, PCM format 1, one
     * channel, the rate, a byte rate of rate·2, a block align of 2 and 16 bits per sample.
     */
    private fun wavHeader(dataSize: Int): ByteArray = ByteBuffer.allocate(HEADER).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(HEADER - 8 + dataSize).put("WAVE".toByteArray())
        .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2)
        .putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(dataSize)
        .array()

    companion object {
        const val RATE = 44100

        /** Samples per read and wave point: 50 ms. */
        const val CHUNK = RATE / 20
        // The size of this canonical PCM WAV header, in bytes.
        private const val HEADER = 44

        // ViewModelProvider returns one instance per activity, built from the activity's editor
        // context and its application context.
        fun get(activity: FragmentActivity): SoundRecordViewModel =
            ViewModelProvider(activity, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    SoundRecordViewModel(ContextProvider.get(activity), activity.applicationContext) as T
            }).get(SoundRecordViewModel::class.java)
    }
}
