/*
 * Opens a slider for the chroma key intensity of the selected clip. Each move writes the value
 * onto the clip's first chroma channel, creating one that spans the whole slot if none exists,
 * then commits. Release also marks the step as done.
 */
package com.ss.ugc.android.editor.main.bottom.handler

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEChromaChannel
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentChromaChannel
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.commit
import com.ss.ugc.android.editor.core.done
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * Chroma key of the selected clip: a slider for how much of the key colour is taken out; the
 * colour is the one picked on the preview (green until one is picked).
 */
class ChromaKeyFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = funcItem.type == "type_cut_chroma_key"

    override fun onHandleClicked(funcItem: FunctionItem) {
        val editorContext = ContextProvider.get(activity)
        // If nothing is selected or no channel exists yet, the slider starts at 0.
        val intensity = editorContext.selectedTrackSlot?.chromaChannels?.firstOrNull()?.segment?.intensity ?: 0f
        showFragment(FunctionPanelFragment.slider(activity.getString(funcItem.title), 0f, 1f, intensity) { value, done ->
            val slot = editorContext.selectedTrackSlot ?: return@slider
            // Only the first channel is used. A new one gets the green default, an empty resource
            // node and the span from 0 to the slot's duration, and it is attached to the slot
            // before its intensity is set.
            val channel = slot.chromaChannels.firstOrNull() ?: NLEChromaChannel().apply {
                segment = NLESegmentChromaChannel().apply {
                    color = DEFAULT_COLOR
                    effectSDKChroma = NLEResourceNode()
                }
                startTime = 0
                endTime = slot.duration
                slot.addChromaChannel(this)
            }
            channel.segment.intensity = value
            editorContext.commit()
            // commit applies each value; done follows only when the slider reports it is finished.
            if (done) editorContext.done()
        })
    }

    companion object {
        /** Opaque green, as ARGB. */
        const val DEFAULT_COLOR = 0xFF00FF00L
    }
}
