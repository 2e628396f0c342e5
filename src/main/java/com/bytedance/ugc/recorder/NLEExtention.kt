/*
 * Stores three values on NLE objects as string transient extras: a segment's source type, a
 * small-window video path and a canvas width. Typed properties read them back.
 */
package com.bytedance.ugc.recorder

import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo

var NLESegmentVideo.videoSourceType: VideoSourceType
    get() {
        val v = getTransientExtra("VideoSourceType")
        // Anything other than "camera", including a missing value, reads as MEDIA.
        return if ("camera" == v) {
            VideoSourceType.CAMERA
        } else {
            VideoSourceType.MEDIA
        }
    }
    set(value) {
        if (value == VideoSourceType.CAMERA) {
            setTransientExtra("VideoSourceType", "camera")
        } else {
            setTransientExtra("VideoSourceType", "media")
        }
    }

var NLEModel.videoPath: String
    get() = getTransientExtra("small_window_video_path")
    set(value) = setTransientExtra("small_window_video_path", value)

var NLEModel.canvasWidth: Int
    get() {
        // A missing or empty value falls back to 720. "1080" gives 1080, and a non-numeric string
        // makes toInt throw.
        return if (getTransientExtra("canvasWidth").isNullOrEmpty()) {
            720
        } else {
            getTransientExtra("canvasWidth").toInt()
        }
    }
    set(value) {
        setTransientExtra("canvasWidth", value.toString())
    }
