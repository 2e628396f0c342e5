/*
 * Maps the in, out and combine entries to a resource panel named after the kind. Each pick
 * rebuilds one video animation on the selected slot, tagged with its kind so a later pick of the
 * same kind replaces it, then records one undo point. Timing comes from the slot's own length, and
 * the times are counted from the slot's start, where 0 is its first frame.
 */
package com.ss.ugc.android.editor.main.bottom.handler

import androidx.collection.arraySetOf
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentVideoAnimation
import com.bytedance.ies.nle.editor_jni.NLEVideoAnimation
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * Clip animations: a pick from the in, out or combined animations puts one on the selected clip,
 * in place of its animation of that kind: in at its start, out at its end, combined over all of it.
 */
class AnimationFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {
    /**
     * The three entry types this handler accepts. Each one is also the suffix of the resource
     * category shown and the tag stored on the animation.
     */
    private val handleTypeList = arraySetOf("in", "out", "combine")

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = handleTypeList.contains(funcItem.type)

    override fun onHandleClicked(funcItem: FunctionItem) {
        val editorContext = ContextProvider.get(activity)
        val kind = funcItem.type
        showFragment(FunctionPanelFragment.resources(activity.getString(funcItem.title), "animation_$kind") { item ->
            val slot = editorContext.selectedTrackSlot ?: return@resources
            // Slot length in microseconds; a 2 s clip gives 2_000_000.
            val length = slot.measuredEndTime - slot.startTime
            // In and out animations last DEFAULT_DURATION but never longer than the clip: a
            // 300_000 clip gets 300_000 and a 2 s clip gets 500_000. Combine always covers the
            // whole clip.
            val duration = if (kind == "combine") length else minOf(DEFAULT_DURATION, length)
            // Only animations tagged with the same kind are removed, so a new pick replaces the
            // earlier one of its kind while an in and an out can stay side by side.
            slot.videoAnims.filter { it.getExtra(KIND) == kind }.forEach { slot.videoAnims.remove(it) }
            slot.videoAnims.add(NLEVideoAnimation().apply {
                setExtra(KIND, kind)
                segment = NLESegmentVideoAnimation().apply {
                    effectSDKVideoAnimation = NLEResourceNode().apply {
                        resourceFile = item.path
                        resourceId = item.resourceId
                        resourceName = item.name
                    }
                    animationDuration = duration
                }
                // For out, a 2 s clip with the 500_000 default runs the animation from 1_500_000
                // to 2_000_000, ending with the clip.
                startTime = if (kind == "out") length - duration else 0
                endTime = startTime + duration
            })
            editorContext.getNLEEditor().commitDone()
        })
    }

    companion object {
        /**
         * Extra key holding each animation's kind, read back to find the one to replace.
         */
        private const val KIND = "animation_kind"

        /** Length of an in or out animation, in microseconds. */
        const val DEFAULT_DURATION = 500_000L
    }
}
