/*
 * BaseFunctionHandler sends function-bar clicks here when isNeedHandle accepts the type.
 * onHandleClicked either deletes at once or opens the adjust resource panel; a pick edits the
 * model and then opens a strength slider bound to that same segment object. The selected slot is
 * read once per click, so a pick acts on the slot that was selected when the panel opened.
 */
package com.ss.ugc.android.editor.main.bottom.handler

import androidx.collection.arraySetOf
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEFilter
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentFilter
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.resource.ResourceItem
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.addSlotOnFreeTrack
import com.ss.ugc.android.editor.core.commit
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.getFilterAdjustTrackList
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.isAdjustFilter
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * Adjustments (brightness, contrast…, from the adjust resources): a pick puts one on the selected
 * clip over its time (cut_adjust), in place of the selected adjust slot's, or on an adjust track
 * from the playhead (add_global_adjust); a slider then sets its strength. Delete takes the
 * selected adjust slot out. Each is one undo point.
 */
class AdjustFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {
    /**
     * isNeedHandle accepts only these three types.
     */
    private val handleTypeList = arraySetOf("add_global_adjust", "type_adjust_delete", "cut_adjust")

    /**
     * Lazy, so the context is looked up from the activity on first use, after construction.
     */
    private val editorContext: NLEEditorContext by lazy { ContextProvider.get(activity) }

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = handleTypeList.contains(funcItem.type)

    override fun onHandleClicked(funcItem: FunctionItem) {
        val slot = editorContext.selectedTrackSlot
        if (funcItem.type == "type_adjust_delete") {
            // Deleting needs a selection; without one there is no commit and the deleted callback
            // is not called.
            slot ?: return
            // A slot found on no track is left alone, yet the commit and the deleted callback
            // still run.
            editorContext.getNLEModel().getTrackBySlot(slot)?.removeSlot(slot)
            editorContext.getNLEEditor().commitDone()
            functionItemDeleted?.invoke(funcItem)
            return
        }
        showFragment(FunctionPanelFragment.resources(activity.getString(funcItem.title), "adjust") { item ->
            val segment = segmentOf(item)
            when {
                funcItem.type == "cut_adjust" -> {
                    slot ?: return@resources
                    // Filters on the slot with the picked item's name are dropped first, so
                    // picking the same adjustment again replaces it instead of stacking; other
                    // adjustments stay.
                    slot.filters.filter { NLESegmentFilter.dynamicCast(it.segment)?.filterName == item.name }.forEach { slot.filters.remove(it) }
                    slot.addFilter(NLEFilter().apply {
                        this.segment = segment
                        startTime = slot.startTime
                        endTime = slot.measuredEndTime
                    })
                }
                // When the selected slot is itself an adjust slot, only its segment is swapped;
                // its time and track stay as they are.
                slot?.isAdjustFilter() == true -> slot.mainSegment = segment
                else -> addGlobalAdjust(segment)
            }
            // The pick is committed at the default strength before the slider opens.
            editorContext.getNLEEditor().commitDone()
            showFragment(FunctionPanelFragment.slider(item.name, 0f, 1f, segment.intensity) { value, done ->
                segment.intensity = value
                // While dragging, the change is only committed; the release (done) calls
                // commitDone, so a whole drag makes one done point.
                if (done) editorContext.getNLEEditor().commitDone() else editorContext.commit()
            })
        })
    }

    /** An adjust slot of [DEFAULT_DURATION] from the playhead, on the first adjust track with room. */
    private fun addGlobalAdjust(segment: NLESegmentFilter) {
        val model = editorContext.getNLEModel()
        // The player position is multiplied by 1000 to reach the microseconds DEFAULT_DURATION is
        // in: a position of 2,500 starts the slot at 2,500,000 and it runs to 5,500,000.
        addSlotOnFreeTrack(
            model, getFilterAdjustTrackList(model), NLETrackType.FILTER, "type_filter_adjust",
            segment, editorContext.player.curPosition() * 1000, DEFAULT_DURATION
        )
    }

    /**
     * Each pick gets a fresh segment; its filterName is what cut_adjust matches to replace an
     * earlier pick.
     */
    private fun segmentOf(item: ResourceItem) = NLESegmentFilter().apply {
        effectSDKFilter = NLEResourceNode().apply {
            resourceFile = item.path
            resourceId = item.resourceId
            resourceName = item.name
            resourceType = NLEResType.ADJUST
        }
        filterName = item.name
        // The slider starts from this value, since it reads segment.intensity.
        intensity = DEFAULT_INTENSITY
    }

    companion object {
        /** Length of an adjustment added from the playhead, in microseconds. */
        const val DEFAULT_DURATION = 3_000_000L
        const val DEFAULT_INTENSITY = 0.5f
    }
}
