/*
 * Dispatches five video effect entries against the selected effect slot. Add and replace go
 * through a resource panel, and applied range goes through a three-row list whose row index
 * becomes the segment's target type; copy and delete act at once. Each path that reaches the model
 * ends in commitDone. The editor context is resolved lazily and shared by all branches, and delete
 * also reports through functionItemDeleted.
 */
package com.ss.ugc.android.editor.main.bottom.handler

import androidx.collection.arraySetOf
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentEffect
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.resource.ResourceItem
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.addSlotOnFreeTrack
import com.ss.ugc.android.editor.core.copySlotAfterItself
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * Video effects: a pick from the effect resources adds an effect slot from the playhead or
 * replaces the selected one's; copy puts a second one right after it, delete takes it out, and
 * "applied range" picks what it covers (main video, overlays or everything). Each is one undo point.
 */
class EffectFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {
    /**
     * Entry types accepted; each has a branch in onHandleClicked.
     */
    private val handleTypeList = arraySetOf(
        "video_effect", "video_effect_replace", "video_effect_copy", "video_effect_apply", "video_effect_delete"
    )

    /**
     * Resolved on first use and reused by every branch.
     */
    private val editorContext: NLEEditorContext by lazy { ContextProvider.get(activity) }

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = handleTypeList.contains(funcItem.type)

    override fun onHandleClicked(funcItem: FunctionItem) {
        val model = editorContext.getNLEModel()
        val slot = editorContext.selectedTrackSlot
        // Null when nothing is selected or the selection is not an effect slot. The replace and
        // apply picks then leave the model unchanged and only commit.
        val segment = NLESegmentEffect.dynamicCast(slot?.mainSegment)
        when (funcItem.type) {
            "video_effect", "video_effect_replace" ->
                showFragment(FunctionPanelFragment.resources(activity.getString(funcItem.title), "video_effect") {
                    // One panel serves both entries. Add creates a new slot, while replace swaps
                    // only the effect resource of the selected segment and keeps its timing and
                    // target.
                    if (funcItem.type == "video_effect") addEffect(it) else segment?.effectSDKEffect = resourceOf(it)
                    editorContext.getNLEEditor().commitDone()
                })
            "video_effect_copy" -> {
                // A missing selection or a null copy result returns before the commit.
                copySlotAfterItself(model, slot ?: return) ?: return
                editorContext.getNLEEditor().commitDone()
            }
            "video_effect_apply" -> {
                // Row order gives the target type value: 0 main, 1 overlays, 2 global.
                val targets = listOf(R.string.ck_effect_apply_main, R.string.ck_effect_apply_pip, R.string.ck_effect_apply_global)
                showFragment(FunctionPanelFragment.list(activity.getString(funcItem.title), targets.map { activity.getString(it) }) {
                    segment?.applyTargetType = it
                    editorContext.getNLEEditor().commitDone()
                })
            }
            "video_effect_delete" -> {
                slot ?: return
                // The slot is removed from whichever track holds it. The commit and the deleted
                // callback run even when no track is found.
                model.getTrackBySlot(slot)?.removeSlot(slot)
                editorContext.getNLEEditor().commitDone()
                functionItemDeleted?.invoke(funcItem)
            }
        }
    }

    /** An effect of [DEFAULT_DURATION] from the playhead over the whole picture, on an effect track with room. */
    private fun addEffect(item: ResourceItem) {
        val model = editorContext.getNLEModel()
        val effect = NLESegmentEffect().apply {
            effectSDKEffect = resourceOf(item)
            // 2 matches the global row of the applied range list, so a new effect covers
            // everything.
            applyTargetType = 2
        }
        // The start is the player position times 1000, taking its millisecond reading to the
        // model's microseconds. A position of 1.5 s, read as 1500, starts the effect at 1_500_000.
        addSlotOnFreeTrack(
            model, model.tracks.filter { it.trackType == NLETrackType.EFFECT }, NLETrackType.EFFECT, "effect",
            effect, editorContext.player.curPosition() * 1000, DEFAULT_DURATION
        )
    }

    /**
     * Resource node built from a picked item's path, id and name; used by both add and replace.
     */
    private fun resourceOf(item: ResourceItem) = NLEResourceNode().apply {
        resourceFile = item.path
        resourceId = item.resourceId
        resourceName = item.name
    }

    companion object {
        /** Length of an effect added from the playhead, in microseconds. */
        const val DEFAULT_DURATION = 3_000_000L
    }
}
