package com.ss.ugc.android.editor.main.bottom.handler

import androidx.fragment.app.FragmentActivity
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.main.bottom.panel.aigameplay.AIMattingViewModel

/**
 * AI matting of the selected clip, through the algorithms service (AIMattingViewModel); the
 * editor screen shows its progress.
 */
class AIFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = funcItem.type == "TYPE_AI_MATTING"

    override fun onHandleClicked(funcItem: FunctionItem) {
        val slot = ContextProvider.get(activity).selectedTrackSlot ?: return
        AIMattingViewModel.get(activity).startAIMatting(slot)
    }
}
