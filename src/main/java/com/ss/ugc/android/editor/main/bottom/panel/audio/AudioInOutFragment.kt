/*
 * Binds two seek bars to the selected sound's fade-in and fade-out lengths. Each bar's progress is
 * read as a percent of half the slot's duration. Dragging sets the length and commits, which
 * updates the model as the bar moves. Releasing the bar sets the final value and calls done,
 * making the drag a single undo point.
 */
package com.ss.ugc.android.editor.main.bottom.panel.audio

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.ss.ugc.android.editor.base.fragment.BasePanelFragment
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.commit
import com.ss.ugc.android.editor.core.done
import com.ss.ugc.android.editor.main.R

/**
 * Fade in and fade out of the selected sound, each up to half its length; the value a drag stops
 * at is one undo point.
 */
class AudioInOutFragment : BasePanelFragment() {

    override fun getContentViewLayoutId(): Int = R.layout.btm_panel_audio_in_out

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPanelName(getString(R.string.ck_fade))
        val editorContext = ContextProvider.get(requireActivity())
        val slot = editorContext.selectedTrackSlot ?: return
        val audio = NLESegmentAudio.dynamicCast(slot.mainSegment) ?: return
        // With a slot of 4_000_000, max is 2_000_000, so a fade of 500_000 shows as 25 and
        // progress 25 sets 500_000 again.
        val max = slot.duration / 2
        fun bind(id: Int, length: Long, set: (Long) -> Unit) {
            view.findViewById<SeekBar>(id).apply {
                // A slot shorter than 2 gives max 0, and the bar then shows 0.
                progress = if (max > 0) (length * 100 / max).toInt() else 0
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // Changes made by code, such as the initial progress set above, are not
                        // written back.
                        if (!fromUser) return
                        set(max * progress / 100)
                        editorContext.commit()
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        set(max * seekBar.progress / 100)
                        editorContext.commit()
                        editorContext.done()
                    }
                })
            }
        }
        bind(R.id.sbFadeIn, audio.fadeInLength) { audio.fadeInLength = it }
        bind(R.id.sbFadeOut, audio.fadeOutLength) { audio.fadeOutLength = it }
    }
}
