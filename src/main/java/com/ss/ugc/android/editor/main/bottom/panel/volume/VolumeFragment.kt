package com.ss.ugc.android.editor.main.bottom.panel.volume

import android.os.Bundle
import android.view.View
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.getVolume
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * Volume of the selected clip or sound, from mute to full; the value a drag stops at is one undo
 * point.
 */
class VolumeFragment : FunctionPanelFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val editorContext = ContextProvider.get(requireActivity())
        val volume = editorContext.selectedTrackSlot?.mainSegment?.getVolume() ?: 1f
        setSlider(getString(R.string.ck_volume), 0f, 1f, volume) { value, done ->
            editorContext.editor.changeVolume(value, if (done) CommitLevel.DONE else CommitLevel.COMMIT)
        }
        super.onViewCreated(view, savedInstanceState)
    }
}
