package com.dalrivio.verecorder.record.preview.model

import android.view.SurfaceView
import android.view.ViewGroup
import com.ss.android.dalrivio.VERecorder

/** What the recorder screen reports to whoever hosts it (PreviewFragmentV2.setPreviewLifecycle). */
interface PreviewLifecycle {
    fun onCameraInit(recorder: VERecorder, surfaceView: SurfaceView?, smallWindowContainer: ViewGroup)
    fun onRecorderNativeInit(ret: Int, msg: String)
    /** A photo (isVideo false, endTime 0) or the merged recording (isVideo true) is ready at path. */
    fun onShotOrRecord(path: String?, isVideo: Boolean, endTime: Long)
    fun onRecordState(state: Int)
    fun onContactVideo(finished: Boolean)
    fun onBottomPanelVisible(visible: Boolean, hasRecord: Boolean)
    /** True lets the screen finish on back. */
    fun onHandleBack(): Boolean
}
