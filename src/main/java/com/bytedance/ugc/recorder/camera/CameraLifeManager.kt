/*
 * Tracks whether the host is resumed: onResume sets the flag, onPause clears it, and isResume
 * reads it.
 */
package com.bytedance.ugc.recorder.camera

/**
 * @desc 生命周期管理类  记录宿主是否处于resume状态
 */
class CameraLifeManager {

    private var isResume = false


    fun onResume() {
        isResume = true
    }

    fun onPause() {
        isResume = false
    }


    fun isResume() = isResume


}
