package com.ss.ugc.android.editor.components.base.topfunctionbar.viewmodel

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.ss.ugc.android.editor.base.viewmodel.BaseEditorViewModel
import com.ss.ugc.android.editor.components.base.topfunctionbar.TopFunctionBarController
import com.ss.ugc.android.editor.components.base.topfunctionbar.TopFunctionBarEvent

/**
 * The top bar's events and the export resolution / frame rate picked there.
 */
class TopFunctionBarViewModel(activity: FragmentActivity) : BaseEditorViewModel(activity) {
    val topFunctionBarEvent = MutableLiveData<TopFunctionBarEvent>()

    /** The resolution label shown on the bar. */
    val changeResolutionValue = MutableLiveData<String>()

    val resolutionFpsPopupManager = ResolutionFpsPopupManager()

    /** Shows the resolution popup under [anchor]; closing it puts the bar's chip back. */
    fun showResolutionPopupWindow(activity: FragmentActivity, controller: TopFunctionBarController, anchor: View?) {
        if (anchor == null || resolutionFpsPopupManager.isShowing) return
        resolutionFpsPopupManager.show(anchor, { changeResolutionValue.value = it }) {
            controller.getView<View>(controller.topFunctionBarView.resolutionViewId)?.isActivated = true
            controller.topFunctionBarView.onResolutionViewStateChanged(TopFunctionBarEvent.DISABLE_RESOLUTION)
        }
    }
}
