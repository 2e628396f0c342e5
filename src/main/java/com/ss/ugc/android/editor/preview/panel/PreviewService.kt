/*
 * Holds the preview panel built by the last init call; previewPanel stays null until init runs and
 * can only be set from inside this class.
 */
package com.ss.ugc.android.editor.preview.panel

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.news.common.service.manager.annotation.ServiceImpl
import com.ss.ugc.android.editor.components.base.api.IPreviewService
import com.ss.ugc.android.editor.preview.IPreviewPanel

/**
 * The preview panel of the editor screen last set up.
 */
@ServiceImpl
class PreviewService : IPreviewService {
    override var previewPanel: IPreviewPanel? = null
        private set

    override fun init(activity: FragmentActivity, nleEditor: NLEEditor) {
        // Each call builds a new PreviewPanel and replaces any earlier one.
        previewPanel = PreviewPanel(activity, nleEditor)
    }
}
