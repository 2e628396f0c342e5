/*
 * Drives the activity's shared SoundRecordViewModel from one button. A click stops a recording
 * under way; otherwise it starts one if RECORD_AUDIO is granted, or asks for it. It then sets the
 * label from the view model. A granted answer replays the click, so recording starts without a
 * second tap. Tearing down the view calls close on the view model.
 */
package com.ss.ugc.android.editor.main.bottom.panel.record

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.ss.ugc.android.editor.base.fragment.BasePanelFragment
import com.ss.ugc.android.editor.main.R

/**
 * The record page: its button starts a microphone recording (asking for the permission first)
 * and stops it, which adds the recording; closing the page stops one under way.
 */
class SoundRecordFragment : BasePanelFragment() {
    /**
     * Obtained from the activity, so it is the same instance whose state SoundRecordService
     * observes.
     */
    private val viewModel by lazy { SoundRecordViewModel.get(requireActivity()) }

    override fun getContentViewLayoutId(): Int = R.layout.btm_panel_sound_record

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPanelName(getString(R.string.ck_record_audio))
        val button = view.findViewById<Button>(R.id.btnSoundRecord)
        button.setOnClickListener {
            when {
                viewModel.isRecording -> viewModel.stop()
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED -> viewModel.start()
                else -> requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO)
            }
            // The label is read after the action, so when a permission request was sent instead,
            // isRecording is still false and the label stays.
            button.setText(if (viewModel.isRecording) R.string.ck_record_stop else R.string.ck_record_audio)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first result is checked, since exactly one permission is requested.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            // The view may already be gone, and then nothing happens.
            view?.findViewById<Button>(R.id.btnSoundRecord)?.performClick()
        }
    }

    override fun onDestroyView() {
        viewModel.close()
        super.onDestroyView()
    }

    companion object {
        private const val REQUEST_RECORD_AUDIO = 3013
    }
}
