/*
 * Routes the alpha entry to a slider panel. The panel starts at the selected clip's current
 * opacity and writes each slider move back through the editor, so the preview follows the drag.
 */
package com.ss.ugc.android.editor.main.bottom.handler

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * Transparency of the selected clip: a slider from clear to opaque.
 */
class AlphaFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = funcItem.type == "type_cut_change_alpha"

    override fun onHandleClicked(funcItem: FunctionItem) {
        val editorContext = ContextProvider.get(activity)
        // If nothing is selected, or the selected slot's main segment is not a video segment, the
        // slider starts at 1, fully opaque.
        val alpha = NLESegmentVideo.dynamicCast(editorContext.selectedTrackSlot?.mainSegment)?.alpha ?: 1f
        // The done flag picks the commit level: COMMIT for moves during a drag, DONE once the
        // slider reports it is finished.
        showFragment(FunctionPanelFragment.slider(activity.getString(funcItem.title), 0f, 1f, alpha) { value, done ->
            editorContext.editor.changeAlpha(value, if (done) CommitLevel.DONE else CommitLevel.COMMIT)
        })
    }
}
