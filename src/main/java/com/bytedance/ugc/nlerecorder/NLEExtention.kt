/*
 * Adds properties that keep a video segment's source type, a small-window video path and a canvas
 * width as string transient extras under fixed keys. Each getter reads what its setter wrote, so
 * values survive only as text. Source type is stored as one of two words, and width as decimal
 * digits.
 */
package com.bytedance.ugc.nlerecorder

import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo

/**
 * Any stored value other than "camera" reads back as MEDIA, and that includes a missing value.
 */
var NLESegmentVideo.videoSourceType  : VideoSourceType
    get() = if("camera" == this.getTransientExtra("VideoSourceType"))  VideoSourceType.CAMERA else VideoSourceType.MEDIA
    set(value){
        if (value ==VideoSourceType.CAMERA){
            this.setTransientExtra("VideoSourceType", "camera")
        }else {
            this.setTransientExtra("VideoSourceType", "media")
        }
    }

var NLEModel.videoPath : String
     get() = this.getTransientExtra("small_window_video_path")
     set(value){
         this.setTransientExtra("small_window_video_path", value)
     }

var NLEModel.canvasWidth : Int
    get() {
        val res = this.getTransientExtra("canvasWidth")
        // fall back to 720 when no width has been stored
        if(res == null || res.isEmpty()) {
            return 720
        }
        // toInt throws NumberFormatException on non-numeric text, and a stored "1080" gives 1080.
        return res.toInt()
    }
    set(value){
        this.setTransientExtra("canvasWidth", value.toString())
    }
