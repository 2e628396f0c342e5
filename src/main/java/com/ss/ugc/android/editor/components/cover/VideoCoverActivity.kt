package com.ss.ugc.android.editor.components.cover

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.dalrivio.verecorder.record.utils.DuetUtils
import com.ss.ugc.android.editor.components.R
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.getNLEModel
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The cover page (request 3011), over the editing session of the screen that opened it: the cover
 * is a frame of the video chosen by time, or a picture picked from the device; "save" writes it
 * into the model's cover and its snapshot file.
 */
class VideoCoverActivity : AppCompatActivity() {
    lateinit var editorContext: NLEEditorContext
    val videoCoverViewModel by lazy { VideoCoverViewModel(editorContext) }
    val coverHelper by lazy { VideoCoverSaveHelper(this, editorContext, videoCoverViewModel) }
    private val scope = MainScope()
    private var frameJob: Job? = null

    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@registerForActivityResult
        scope.launch {
            val file = File(File(filesDir, "cover").apply { mkdirs() }, "picked_${System.currentTimeMillis()}")
            if (withContext(Dispatchers.IO) { DuetUtils.copy(this@VideoCoverActivity, uri, file) }) {
                frameJob?.cancel()
                videoCoverViewModel.selectImage(file.path)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the opener's session there is no video to take a cover from.
        editorContext = openerContext?.get() ?: return finish()
        setContentView(R.layout.activity_video_cover)
        val preview: ImageView = findViewById(R.id.ivCoverPreview)
        videoCoverViewModel.coverBitmap.observe(this) { preview.setImageBitmap(it) }
        findViewById<SeekBar>(R.id.sbCoverTime).apply {
            max = (editorContext.getNLEModel().maxTargetEnd / 1000).toInt()
            progress = (videoCoverViewModel.frameTime / 1000).toInt()
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = selectFrame(progress * 1000L)
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
        selectFrame(videoCoverViewModel.frameTime)
        findViewById<View>(R.id.btnCoverImage).setOnClickListener { pickImage.launch("image/*") }
        findViewById<View>(R.id.btnCoverSave).setOnClickListener {
            scope.launch {
                frameJob?.join()
                SaveCoverAndFinishAction(this@VideoCoverActivity).saveAndFinish()
            }
        }
    }

    /** The last frame asked for wins; an earlier one still loading is dropped. */
    private fun selectFrame(timeUs: Long) {
        frameJob?.cancel()
        frameJob = scope.launch { videoCoverViewModel.selectFrame(timeUs) }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private var openerContext: WeakReference<NLEEditorContext>? = null

        /** Opens the page over [editorContext], the editing session of [activity], for request 3011. */
        @JvmStatic
        fun start(activity: Activity, editorContext: NLEEditorContext) {
            openerContext = WeakReference(editorContext)
            activity.startActivityForResult(Intent(activity, VideoCoverActivity::class.java), 3011)
        }
    }
}
