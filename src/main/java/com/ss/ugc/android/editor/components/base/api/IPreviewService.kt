package com.ss.ugc.android.editor.components.base.api

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.news.common.service.manager.IService
import com.ss.ugc.android.editor.preview.IPreviewPanel

/**
 * The editor's preview panel, made by init over the screen's editor.
 */
interface IPreviewService : IService {
    val previewPanel: IPreviewPanel?

    fun init(activity: FragmentActivity, nleEditor: NLEEditor)
}
