package com.ss.ugc.android.editor.main.bottom.handler

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentTransition
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.api.params.TransitionParam
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getVariable
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * The transition at the end of the main track clip whose joint was tapped ([TRANSITION_SLOT]): a
 * pick from the transition resources sets it, overlapping the next clip for [DEFAULT_DURATION]
 * (at most half the clip); "None" removes it. Each is one undo point.
 */
class TransitionFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {

    private val editorContext: NLEEditorContext by lazy { ContextProvider.get(activity) }

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = funcItem.type == "transaction"

    override fun onHandleClicked(funcItem: FunctionItem) {
        val tapped = editorContext.getVariable<NLETrackSlot?>(TRANSITION_SLOT, null) ?: return
        val resources = EditorSDK.instance.config.resourceProvider?.getResourceList("transition").orEmpty()
        val names = listOf(activity.getString(R.string.ck_transition_none)) + resources.map { it.name }
        showFragment(FunctionPanelFragment.list(activity.getString(funcItem.title), names) { index ->
            // An undo while the panel is open puts new slots in the model: the clip is found by its id.
            val slot = editorContext.getMainTrack().slots.firstOrNull { it.uuid == tapped.uuid } ?: return@list
            val item = resources.getOrNull(index - 1)
            slot.endTransition = item?.let {
                val param = TransitionParam(
                    tabName = "", position = index, transition = it.path,
                    duration = minOf(DEFAULT_DURATION, slot.duration / 2),
                    transitionName = it.name, resourceId = it.resourceId
                )
                NLESegmentTransition().apply {
                    transitionDuration = param.duration
                    overlap = param.isOverlap
                    resource = NLEResourceNode().apply {
                        resourceFile = param.transition
                        resourceId = param.resourceId
                        resourceName = param.transitionName
                    }
                }
            }
            editorContext.getNLEEditor().commitDone()
        })
    }

    companion object {
        /** The editor variable holding the clip whose end transition the bar's transition item edits. */
        const val TRANSITION_SLOT = "transition_slot"

        /** Length of a transition, in microseconds. */
        const val DEFAULT_DURATION = 500_000L
    }
}
