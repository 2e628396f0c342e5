/*
 * Puts one CKDefaultTopFunctionBarView, filling its container, into the view with containerId
 * under root.
 */
package com.ss.ugc.android.editor.components.base.topfunctionbar

import android.view.View
import android.view.ViewGroup
import com.bytedance.news.common.service.manager.annotation.ServiceImpl
import com.ss.ugc.android.editor.components.R
import com.ss.ugc.android.editor.components.base.api.ITopFunctionBarService
import com.ss.ugc.android.editor.components.base.topfunctionbar.view.CKDefaultTopFunctionBarView

/**
 * Adds the default top bar view to the container, once.
 */
@ServiceImpl
class TopFunctionBarService : ITopFunctionBarService {
    override fun addTopFunctionBarView(root: View, containerId: Int, previewId: Int) {
        // With no such container, nothing is added.
        val container = root.findViewById<ViewGroup>(containerId) ?: return
        // The bar view sets its own id to topBarViewId, so finding it here means an earlier call
        // already added a bar, and a second one is not stacked.
        if (container.findViewById<View>(R.id.topBarViewId) != null) return
        container.addView(
            CKDefaultTopFunctionBarView(root.context),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }
}
