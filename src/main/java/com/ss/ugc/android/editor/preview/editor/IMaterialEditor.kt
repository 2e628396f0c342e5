package com.ss.ugc.android.editor.preview.editor

import android.graphics.Canvas
import android.graphics.Point
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.preview.RefreshLevel
import com.ss.ugc.android.editor.preview.material.IMaterial
import com.ss.ugc.android.editor.preview.model.MaterialRect

/**
 * Edits a material's selected slot on the preview: attached to the preview's overlay while its
 * material's edit mode is on, told of the selection, the gestures (true: taken) and the model, and
 * drawing on the overlay.
 */
interface IMaterialEditor {
    /** Where the edited thing is on the preview (px), for the editors that tell. */
    val materialPositionLiveData: LiveData<Point>? get() = null

    fun onAttached(activity: FragmentActivity, viewParent: FrameLayout, material: IMaterial) {}

    fun onDetached(viewParent: FrameLayout?, material: IMaterial) {}

    fun onSlotSelected(track: NLETrack, slot: NLETrackSlot, materialRect: MaterialRect) {}

    fun onSlotUnSelected() {}

    fun onInterceptTouchEvent(event: MotionEvent): Boolean = false

    fun onMaterialSingleClick(track: NLETrack, slot: NLETrackSlot, event: MotionEvent): Boolean = false

    fun onMaterialDoubleClick(track: NLETrack, slot: NLETrackSlot, event: MotionEvent): Boolean = false

    /** A drag of the slot by (deltaX, deltaY) px, (deltaCanvasX, deltaCanvasY) in canvas units. */
    fun onMaterialMove(
        track: NLETrack,
        slot: NLETrackSlot,
        pointerCount: Int,
        deltaX: Float,
        deltaY: Float,
        deltaCanvasX: Float,
        deltaCanvasY: Float
    ): Boolean = false

    fun onMaterialScale(track: NLETrack, slot: NLETrackSlot, deltaScale: Float): Boolean = false

    fun onMaterialRotation(track: NLETrack, slot: NLETrackSlot, deltaDegree: Int): Boolean = false

    fun onOperationFinish(click: Boolean, doubleClick: Boolean, move: Boolean, scale: Boolean, rotate: Boolean): Boolean = false

    fun onMaterialCoordinateChanged(slot: NLETrackSlot, transX: Float, transY: Float, commitNleModel: RefreshLevel) {}

    fun onTimeLineChanged(timeLine: Long) {}

    fun onNLEModelChanged(nleModel: NLEModel) {}

    fun dispatchDraw(canvas: Canvas) {}
}
