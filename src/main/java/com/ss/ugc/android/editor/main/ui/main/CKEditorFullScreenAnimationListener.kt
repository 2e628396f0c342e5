/*
 * Syncs the editor screen with a full-screen dialog's animations. On enter, it hides the preview,
 * pauses playback, offsets the track panel and control bar by 80 and animates them out. On exit,
 * it restores the preview, resets the function bar and animates the panels back in. The fragment
 * must be attached, or requireActivity throws.
 */
package com.ss.ugc.android.editor.main.ui.main

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ss.ugc.android.editor.components.base.api.OnFullScreenDialogAnimationListener
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.track.data.SelectType
import com.ss.ugc.android.editor.track.viewmodels.CKTrackPanelViewModel
import com.ss.ugc.android.editor.track.widget.TrackStyle

class CKEditorFullScreenAnimationListener(private val fragment: CKEditorFragment) : OnFullScreenDialogAnimationListener {

    override fun enterAnimStart() {
        fragment.requireActivity().findViewById<View>(R.id.fr_preview).apply {
            this?.visibility = View.INVISIBLE
        }
        fragment.editorContext.player.pause()
        fragment.animationController.setTrackPanelOffset(80f)
        fragment.animationController.setControlBarOffset(80f)
        fragment.animationController.exit()
    }

    override fun enterAnimEnd() {
        // Stops early if the fragment has lost its activity, because the requireActivity calls
        // below would throw.
        fragment.activity ?: run {
            return
        }
        fragment.requireActivity().findViewById<View>(R.id.fr_preview).apply {
            this?.visibility = View.VISIBLE
        }
        fragment.editorContext.player.play()
        ViewModelProvider(fragment.requireActivity())
                .get(CKTrackPanelViewModel::class.java).let { vm->
                    vm.trackSelectState.value?.let { selectState ->
                        if (selectState.slot != null && selectState.editType == TrackStyle.CLIP) {
                            vm.setSelectState(selectState.copy(editType = TrackStyle.LINE, selectType = SelectType.USER_CLICK))
                        }
                    }
                }
    }

    override fun exitAnimStart() {
        fragment.editorContext.player.pause()
        // Sends the function bar back to its root menu; skipped when the controller or its view is
        // null.
        fragment.funcBarController?.let {
            it.functionBarView?.backToRoot()
        }
        fragment.requireActivity().findViewById<View>(R.id.fr_preview).apply {
            this?.visibility = View.VISIBLE
        }
        fragment.animationController.setTrackPanelOffset(80f)
        fragment.animationController.setControlBarOffset(80f)
        fragment.animationController.enter()
    }

    override fun exitAnimEnd(isVideoPlaying: Boolean) {
        // The caller's flag decides whether playback resumes.
        if (isVideoPlaying) {
            fragment.editorContext.player.play()
        } else {
            fragment.editorContext.player.pause()
        }
    }

}
