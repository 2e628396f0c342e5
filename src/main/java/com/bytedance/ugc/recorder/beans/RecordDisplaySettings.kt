/*
 * Holds the preview surface and the display settings that CameraSetting reads and replaces when
 * resizing.
 */
package com.bytedance.ugc.recorder.beans

import android.view.Surface
import com.ss.android.dalrivio.VEDisplaySettings

class RecordDisplaySettings {

    //surface实例
    var surface: Surface? = null

    //预览界面数据
    var veDisplaySettings = VEDisplaySettings.Builder().build()


}
