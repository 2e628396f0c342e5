/*
 * Lists the "sound_effect" resources through the base panel and, on each pick, adds that resource
 * as an effect audio track starting at the playhead.
 */
package com.ss.ugc.android.editor.main.bottom.panel.soundeffect

import android.os.Bundle
import android.view.View
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.api.params.AudioParam
import com.ss.ugc.android.editor.core.getCurrentPosition
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * Sound effects: a pick from the sound effect resources adds it at the playhead, as a sound effect.
 */
class AudioEffectFragment : FunctionPanelFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val editorContext = ContextProvider.get(requireActivity())
        setResources(getString(R.string.ck_add_sound_effect), "sound_effect") {
            editorContext.editor.addAudioTrack(
                AudioParam(it.name, it.path, startTime = editorContext.getCurrentPosition() * 1000, isEffect = true)
            )
        }
        // The resource list must be set before the base onViewCreated builds its list.
        super.onViewCreated(view, savedInstanceState)
    }
}
