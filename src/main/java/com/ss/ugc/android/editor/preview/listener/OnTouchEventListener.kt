/*
 * Lets a host see the preview's touches before the current material's editor does. In every
 * method, returning true keeps the event from the editor.
 */
package com.ss.ugc.android.editor.preview.listener

import android.view.MotionEvent
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.preview.material.IMaterial

/**
 * Sees the preview's touches first; true takes the event from the preview.
 */
interface OnTouchEventListener {
    /**
     * Sees every raw touch, and true skips both the editor and gesture detection for that event.
     */
    fun onInterceptPreviewTouchEvent(event: MotionEvent): Boolean

    fun onInterceptMaterialSingleClick(material: IMaterial, track: NLETrack, slot: NLETrackSlot, e: MotionEvent): Boolean

    fun onInterceptMaterialDoubleClick(material: IMaterial, track: NLETrack, slot: NLETrackSlot, e: MotionEvent): Boolean

    /**
     * Called on finger up after a move, scale or rotation was accepted, and true skips the
     * editor's onOperationFinish.
     */
    fun onInterceptOperationFinish(
        material: IMaterial,
        click: Boolean,
        doubleClick: Boolean,
        move: Boolean,
        scale: Boolean,
        rotate: Boolean
    ): Boolean
}
