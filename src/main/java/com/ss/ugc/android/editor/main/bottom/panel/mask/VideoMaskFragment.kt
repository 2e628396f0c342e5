/*
 * Lists a leading "none" entry followed by each mask resource whose name parses to a known type,
 * and replaces the selected slot's masks on each pick. Opening the view and each pick post a
 * VIDEO_MASK OPEN panel event through the editor context, and tearing down the view posts CLOSE.
 */
package com.ss.ugc.android.editor.main.bottom.panel.mask

import android.os.Bundle
import android.view.View
import com.bytedance.ies.nle.editor_jni.NLEMask
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentMask
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.resource.ResourceItem
import com.ss.ugc.android.editor.components.mask.MaterialVideoMask.ResourceType
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.event.PanelEvent
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.setVariable
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * The selected clip's mask: none, or a pick from the mask resources (each named by its kind:
 * line, mirror, circle, rectangle, geometric_shape), one undo point each. While the panel is
 * open the preview edits the mask (VideoMaskMaterialEditor).
 */
class VideoMaskFragment : FunctionPanelFragment() {
    /**
     * Lazy, so requireActivity runs only once the fragment is attached.
     */
    private val editorContext: NLEEditorContext by lazy { ContextProvider.get(requireActivity()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Dropping names that parse to NONE keeps list positions aligned with masks, offset by one
        // for the "none" entry.
        val masks = EditorSDK.instance.config.resourceProvider?.getResourceList("video_mask").orEmpty()
            .filter { ResourceType.parseName(it.name) != ResourceType.NONE }
        setList(getString(R.string.ck_video_mask), listOf(getString(R.string.ck_mask_none)) + masks.map { it.name }) {
            // Position 0 clears the mask, and position 3, for example, picks masks[2].
            setMask(if (it == 0) null else masks[it - 1])
        }
        // setList must come before the base onViewCreated, which builds its list from what was
        // set.
        super.onViewCreated(view, savedInstanceState)
        editorContext.setVariable("panel_operation_event", PanelEvent(PanelEvent.Panel.VIDEO_MASK, PanelEvent.State.OPEN))
    }

    private fun setMask(item: ResourceItem?) {
        val slot = editorContext.selectedTrackSlot ?: return
        // Cleared first, so a slot keeps at most one mask, and "none" leaves it empty.
        slot.masks.clear()
        if (item != null) {
            val type = ResourceType.parseName(item.name)
            slot.masks.add(NLEMask().apply {
                segment = NLESegmentMask().apply {
                    maskType = type.typeName
                    effectSDKMask = NLEResourceNode().apply {
                        resourceFile = item.path
                        resourceId = item.resourceId
                        resourceName = item.name
                    }
                    // Line and mirror masks get the full width of 1, and other kinds get
                    // DEFAULT_SIZE.
                    width = if (type == ResourceType.LINE || type == ResourceType.MIRROR) 1f else DEFAULT_SIZE
                    height = DEFAULT_SIZE
                    aspectRatio = 1f
                }
                startTime = 0
                // Mask times are relative to the slot: a slot from 2 000 000 to 5 000 000 gives a
                // mask ending at 3 000 000.
                endTime = slot.measuredEndTime - slot.startTime
            })
        }
        // Each pick, including "none", becomes one undo point.
        editorContext.getNLEEditor().commitDone()
        // the preview's mask editor takes the clip again, with its new mask
        editorContext.setVariable("panel_operation_event", PanelEvent(PanelEvent.Panel.VIDEO_MASK, PanelEvent.State.OPEN))
    }

    override fun onDestroyView() {
        // CLOSE is posted before the base teardown runs.
        editorContext.setVariable("panel_operation_event", PanelEvent(PanelEvent.Panel.VIDEO_MASK, PanelEvent.State.CLOSE))
        super.onDestroyView()
    }

    companion object {
        /** A new mask's size, as a part of the clip's. */
        const val DEFAULT_SIZE = 0.5f
    }
}
