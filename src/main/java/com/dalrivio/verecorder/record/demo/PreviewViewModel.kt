/*
 * Holds the recorder screen's shared UI state as LiveData that views observe and post to:
 * recording mode, duet settings, sticker, filter and composer choices, panel, timer and button
 * visibility, and flash. Instances are scoped to the hosting FragmentActivity through
 * ViewModelProvider, so every caller passing the same activity gets one object and sees the same
 * values.
 */
package com.dalrivio.verecorder.record.demo

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalrivio.verecorder.record.demo.struct.DuetConfig
import com.dalrivio.verecorder.record.demo.struct.RecordMode
import com.volcengine.ck.res.bean.ComposerNode
import java.io.File

class PreviewViewModel : ViewModel() {


    val recordMode = MutableLiveData<RecordMode>()

    val bottomFeatureEvent = MutableLiveData<String>()

    fun setRecordMode(mode: RecordMode) {
        // Assigning value must happen on the main thread. Until this runs the mode is null, which
        // isPicMode counts as picture mode and isVideoMode as not video.
        recordMode.value = mode
    }

    /**
     * 获取当前录制模式是否为视频
     */
    fun isVideoMode() = recordMode.value == RecordMode.VIDEO


    /**
     * 获取当前录制模式是否为图片
     */
    fun isPicMode() = recordMode.value == RecordMode.PIC || recordMode.value == null

    /**
     * isDuet and isTalneNorModel both test only this field, so a non-null value turns both on
     * together.
     */
    var duetConfig: DuetConfig? = null

    /**
     * 是否选择了合拍
     */
    fun isDuet() = duetConfig != null

    /**
     * 是否选择了翻拍
     */
    fun isTalneNorModel() = duetConfig != null


    // LiveData，用于通知道具选中事件
    val stickerSelectedEvent = MutableLiveData<StickerSelectedModel?>().apply {
        // postValue delivers later on the main thread, so observers get an initial null only when
        // automatic stickers are off; otherwise the field starts with no value.
        if (!DefaultCameraValue.isAutoSticker) {
            postValue(null)
        }
    }

    val filterSelectedEvent = MutableLiveData<File?>().apply {
        postValue(null)
    }

    // LiveData，用于通知滤镜效果值变化事件
    val filterValueChangedEvent = MutableLiveData<Float>().apply {
        // Observers start with an intensity of 0.8 before any user change.
        postValue(0.8f)
    }

    val updateComposeNodesEvent = MutableLiveData<Array<String>>()

    val updateComposeNodeIntensityEvent = MutableLiveData<ComposerNode>()

    // 面板关闭事件
    val panelCloseEvent = MutableLiveData<Boolean>()

    // 录制时间事件
    val showTimeEvent = MutableLiveData<String?>()

    // 功能按钮显示事件
    val showFeatureEvent = MutableLiveData<Boolean>()

    // 功能按钮隐藏事件
    val hideFeatureEvent = MutableLiveData<Boolean>()

    // 计时器隐藏事件
    val hideTimeEvent = MutableLiveData<Boolean>()

    val isFlashOn = MutableLiveData<Boolean?>()
}

/** The recorder screen's shared view model, kept by its activity. */
fun FragmentActivity.getPreviewViewModel(): PreviewViewModel = ViewModelProvider(this)[PreviewViewModel::class.java]

/**
 * The context must be a FragmentActivity; any other Context fails the cast with
 * ClassCastException.
 */
fun getPreviewViewModel(context: Context): PreviewViewModel = (context as FragmentActivity).getPreviewViewModel()
