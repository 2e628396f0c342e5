package com.ss.ugc.android.editor.main.bottom.panel.audiofilter

import android.os.Bundle
import android.view.View
import com.bytedance.ies.nle.editor_jni.NLEFilter
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentFilter
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * Voice change of the selected clip ("edit") or sound ("audio"): a pick from the voice resources
 * becomes the slot's audio filter over its time, one undo point.
 */
class AudioFilterFragment : FunctionPanelFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val editorContext = ContextProvider.get(requireActivity())
        setResources(getString(R.string.ck_change_voice), "voice_change") { item ->
            val slot = editorContext.selectedTrackSlot ?: return@setResources
            slot.audioFilter = NLEFilter().apply {
                segment = NLESegmentFilter().apply {
                    effectSDKFilter = NLEResourceNode().apply {
                        resourceFile = item.path
                        resourceId = item.resourceId
                        resourceName = item.name
                    }
                    filterName = item.name
                    intensity = 1f
                }
                startTime = slot.startTime
                endTime = slot.measuredEndTime
            }
            editorContext.getNLEEditor().commitDone()
        }
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        /** [from]: "edit" for a clip of the video, "audio" for a sound. */
        fun newInstance(from: String) = AudioFilterFragment().apply {
            arguments = Bundle().apply { putString("from", from) }
        }
    }
}
