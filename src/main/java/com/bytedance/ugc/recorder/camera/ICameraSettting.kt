/*
 * Contract for controlling recorder preview: resizing, binding a SurfaceView to a lifecycle,
 * switching slots and models, and starting or stopping preplay.
 */
package com.bytedance.ugc.recorder.camera

import android.content.Context
import android.view.SurfaceView
import androidx.lifecycle.Lifecycle
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLETrackSlot

interface ICameraSettting {

    fun switch_(width:Int,height:Int)
    fun attachSurface(surfaceV:SurfaceView,lifeCycle:Lifecycle)
    /**
     * shouldChange and needCommit default to true, so a plain call resizes to the slot's video and
     * commits the new model.
     */
    fun switchSlot(context: Context, slot: NLETrackSlot, model: NLEModel, shouldChange: Boolean = true, needCommit: Boolean = true):NLEModel
    fun changeModel(model:NLEModel)
    fun returnPreView()
    fun startPrePlay()
    fun stopPrePlay(action:()->Unit)

}
