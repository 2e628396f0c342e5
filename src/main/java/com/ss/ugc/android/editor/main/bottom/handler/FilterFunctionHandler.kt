/*
 * Maps four filter entries to three placements: on the selected clip, as a new segment in a
 * selected filter slot, or as a new slot on a filter track. Delete removes the selected slot
 * directly. Every pick goes through applyFilter, which ends with a single commitDone, and every
 * new segment starts at DEFAULT_INTENSITY. The editor context is resolved lazily and shared.
 */
package com.ss.ugc.android.editor.main.bottom.handler

import androidx.collection.arraySetOf
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEFilter
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentFilter
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.resource.ResourceItem
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.addSlotOnFreeTrack
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.getFilterFilterTrackList
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.isFilter
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * Filters: a pick from the filter resources puts the filter on the selected clip over its time
 * (cut_filter), on a filter track from the playhead (global_filter), or in place of the selected
 * filter slot's; delete takes the filter slot out. Each is one undo point.
 */
class FilterFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {
    /**
     * global_filter has no branch of its own and reaches addGlobalFilter through the else
     * branches.
     */
    private val handleTypeList = arraySetOf("global_filter", "replace_global_filter", "type_filter_delete", "cut_filter")

    private val editorContext: NLEEditorContext by lazy { ContextProvider.get(activity) }

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = handleTypeList.contains(funcItem.type)

    override fun onHandleClicked(funcItem: FunctionItem) {
        when (funcItem.type) {
            "type_filter_delete" -> {
                // With nothing selected, nothing is removed and no undo step is made.
                val slot = editorContext.selectedTrackSlot ?: return
                editorContext.getNLEModel().getTrackBySlot(slot)?.removeSlot(slot)
                editorContext.getNLEEditor().commitDone()
                functionItemDeleted?.invoke(funcItem)
            }
            else -> showFragment(FunctionPanelFragment.resources(activity.getString(funcItem.title), "filter") {
                // Every other accepted type, global_filter included, opens the picker and applies
                // the pick by type.
                applyFilter(funcItem.type, it)
            })
        }
    }

    /**
     * Runs once per pick. Cases that return early skip the final commit, so they add no undo step.
     */
    internal fun applyFilter(type: String, item: ResourceItem) {
        val slot = editorContext.selectedTrackSlot
        when (type) {
            "cut_filter" -> {
                slot ?: return
                // Only filters whose segment casts to NLESegmentFilter are dropped. The new filter
                // replaces earlier ones of that type, and entries of other segment types stay.
                slot.filters.filter { NLESegmentFilter.dynamicCast(it.segment) != null }.forEach { slot.filters.remove(it) }
                slot.addFilter(NLEFilter().apply {
                    segment = segmentOf(item)
                    // The filter spans the clip's timeline range: 2_000_000 to 5_000_000 for a 3 s
                    // clip placed at 2 s.
                    startTime = slot.startTime
                    endTime = slot.measuredEndTime
                })
            }
            "replace_global_filter" -> {
                // Replace applies only when the selected slot is a filter slot; any other
                // selection returns without a commit.
                if (slot == null || !slot.isFilter()) return
                // The whole main segment is swapped, so the intensity goes back to
                // DEFAULT_INTENSITY.
                slot.mainSegment = segmentOf(item)
            }
            else -> addGlobalFilter(item)
        }
        editorContext.getNLEEditor().commitDone()
    }

    /** A filter slot of [DEFAULT_DURATION] from the playhead, on the first filter track with room. */
    private fun addGlobalFilter(item: ResourceItem) {
        val model = editorContext.getNLEModel()
        // The start converts the player's millisecond position to microseconds by multiplying by
        // 1000.
        addSlotOnFreeTrack(
            model, getFilterFilterTrackList(model), NLETrackType.FILTER, "type_filter_filter",
            segmentOf(item), editorContext.player.curPosition() * 1000, DEFAULT_DURATION
        )
    }

    private fun segmentOf(item: ResourceItem) = NLESegmentFilter().apply {
        effectSDKFilter = NLEResourceNode().apply {
            resourceFile = item.path
            resourceId = item.resourceId
            resourceName = item.name
        }
        filterName = item.name
        // Every new segment starts at 0.8, whatever the intensity of the segment it replaces.
        intensity = DEFAULT_INTENSITY
    }

    companion object {
        /** Length of a filter added from the playhead, in microseconds. */
        const val DEFAULT_DURATION = 3_000_000L
        const val DEFAULT_INTENSITY = 0.8f
    }
}
