package com.ss.ugc.android.editor.preview

import android.view.SurfaceView
import androidx.lifecycle.LiveData
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.preview.listener.OnTouchEventListener
import com.ss.ugc.android.editor.preview.material.IMaterial

/**
 * The editor's preview: the surface the session draws on, and the materials edited on it (one
 * edit mode, by material key, at a time).
 */
interface IPreviewPanel {
    val preViewSurface: SurfaceView?

    /** The key and material of the current edit mode; null outside one. */
    val currentMaterial: Pair<String, IMaterial>?

    /** The play position text of the selected material's slot. */
    val curMaterialPositionLiveData: LiveData<String>?

    fun registerMaterial(key: String, material: IMaterial)

    fun getMaterial(key: String): IMaterial?

    /** Puts the preview into the container [containerId] of the activity. */
    fun show(containerId: Int)

    fun enterMaterialEditMode(key: String)

    /** Enters the edit mode of [key] and keeps it until it is left explicitly. */
    fun enterAndLockMaterialEditMode(key: String)

    fun exitCurrentEditMode()

    fun enableEditMode(enable: Boolean)

    fun setSelectedSlot(track: NLETrack, slot: NLETrackSlot)

    fun unSelectedSlot()

    fun setOnPreViewTouchEventListener(listener: OnTouchEventListener?)

    fun updateNLEModel(model: NLEModel)

    /** The play position (µs) the shown materials follow. */
    fun updateTimeline(position: Long)
}
