package com.ss.ugc.android.editor.components.base.api

import android.app.Activity
import android.view.SurfaceView
import android.view.View
import com.bytedance.news.common.service.manager.IService
import com.ss.ugc.android.editor.core.NLEEditorContext

/**
 * The full-screen preview: a dialog over [surfaceView] with the given control bars (null: the
 * dialog's own).
 */
interface IFullScreenPreviewService : IService {
    fun getDialogWithCustomControlBar(
        activity: Activity,
        surfaceView: SurfaceView,
        editorContext: NLEEditorContext,
        bottomControlBar: View?,
        surfaceControlBar: View?,
        topControlBar: View?,
        extraControlBar: View?
    ): IFullScreenDialog?
}
