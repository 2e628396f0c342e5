package com.bytedance.ugc.recorder.camera

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.ies.nle.editor_jni.NLEEditorListener
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ugc.nlerecorder.NLERecorder
import com.bytedance.ugc.recorder.beans.RecordDisplaySettings
import com.bytedance.ugc.recorder.template.CameraDataValidChain
import com.bytedance.ugc.recorder.template.ModelConvertor
import com.bytedance.ugc.recorder.template.TrackCollectChain
import com.ss.android.dalrivio.VEDisplaySettings
import com.ss.android.dalrivio.VERecorder
import com.ss.android.dalrivio.VESize
import com.ss.android.dalrivio.VEVideoEncodeSettings
import com.ss.android.dalrivio.model.VEPrePlayParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @desc   录制器预览设置
 */
class CameraSetting(private val recorder: VERecorder) : ICameraSettting {


    /**
     * 预览状态
     */
    private var mPlayStatus: Int = STATUS_NONE

    companion object {
        /**
         *无状态
         */
        const val STATUS_NONE = 0

        /**
         *预览准备就绪
         */
        const val STATUS_READY = 1

        /**
         *预览停止
         */
        const val STATUS_STOP = 2

        /**
         *预览中
         */
        const val STATUS_PLAY = 3

    }

    private val cameLifeManager by lazy { CameraLifeManager() }

    private var recordDisplaySettings = RecordDisplaySettings()

    fun getRecorder() = recorder

    private var nleEditor = NLEEditor()

    /**
     * Runs on every editor commit; a model without a stage is not sent to the recorder.
     */
    private var nleListener = object :NLEEditorListener{
        override fun onChanged() {
            val editor = nleEditor
            val model = editor.model
            if (model.stage != null) {
                nleRecorder?.setDataSource(model)
            }
        }
    }

    private var nleRecorder: NLERecorder? = null


    init {
        nleRecorder = NLERecorder(recorder)
        // Registered here so each changeModel commit reaches the recorder through nleListener.
        nleEditor.addConsumer(nleListener)
    }


    /**
     * 切换预览及编码分辨率，尺寸未变化时不处理
     */
    override fun switch_(width: Int, height: Int) {

        val renderSize = recordDisplaySettings.veDisplaySettings.renderSize
        // A null renderSize never matches, so the first call always applies the new size.
        if (renderSize?.width == width && renderSize.height == height) return

        val veDisplaySettings =
            VEDisplaySettings.Builder(recordDisplaySettings.veDisplaySettings)
                .setFitMode(VEDisplaySettings.VEDisplayFitMode.SCALE_MODE_CENTER_INSIDE)
                .setRenderSize(
                    VESize(
                        width, height
                    )
                ).build()

        recordDisplaySettings.veDisplaySettings = veDisplaySettings

        recorder.setDisplaySettings(veDisplaySettings)

        val videoEncodeSettings = recorder.videoEncodeSettings

        // Encoder resolution is set to the same width and height; other fields are copied from the
        // current encode settings.
        val resize =
            VEVideoEncodeSettings.Builder(1, videoEncodeSettings).setVideoRes(
                width, height
            ).build()
        recorder.changeVideoEncodeSettings(resize)
    }


    override fun attachSurface(surfaceV: SurfaceView, lifeCycle: Lifecycle) {
        lifeCycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                cameLifeManager.onPause()
                //停止预览
                stopPrePlay {
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                cameLifeManager.onResume()
                // The status check keeps resume and surface creation from both starting preview
                // play.
                if (cameLifeManager.isResume() && mPlayStatus != STATUS_PLAY) {
                    startPrePlay()
                }
            }
        })

        surfaceV.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                recordDisplaySettings.surface = holder.surface
                this@CameraSetting.getRecorder()?.startPreview(holder.surface)
                if (cameLifeManager.isResume() && mPlayStatus != STATUS_PLAY) {
                    startPrePlay()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                recordDisplaySettings.surface = holder.surface
                // Only the surface is swapped here; preview play is not restarted.
                this@CameraSetting.getRecorder()?.changeSurface(holder.surface)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Preview play is stopped before the recorder preview, while the surface is still
                // valid.
                stopPrePlay {
                }
                this@CameraSetting.getRecorder()?.stopPreview()
            }
        })
    }

    /**
     *切换轨道
     * @param context
     *@param slot 待切换的slot
     *@param model 待切换的model
     *@param shouldChange 是否按视频宽高切换预览尺寸
     *@param needCommit 是否提交新的model
     * */
    override fun switchSlot(
        context: Context,
        slot: NLETrackSlot,
        model: NLEModel,
        shouldChange: Boolean,
        needCommit: Boolean
    ): NLEModel {
        val newDataSource = ModelConvertor.Builder(model)
            .addPrepareChain(TrackCollectChain(slot))
            .addPrepareChain(
                CameraDataValidChain()
            ).execute()

        //设置预览宽高
        if (shouldChange) {
            val segmentVideo = NLESegmentVideo.dynamicCast(slot.mainSegment)
            // Only a video main segment gives a size; otherwise the preview size stays as it was.
            segmentVideo?.let { switch_(it.avFile.width.toInt(), it.avFile.height.toInt()) }
        }

        if (needCommit) {
            // The converted model is returned before this commit finishes, so callers cannot rely
            // on it being applied yet.
            GlobalScope.launch(Dispatchers.IO) {
                changeModel(newDataSource)
            }
        }
        return newDataSource

    }

    override fun changeModel(nleModel: NLEModel) {
        nleEditor.model = nleModel;
        nleEditor.commit()
    }

    /**
     *将当前model重新设置为录制器数据源
     */
    override fun returnPreView() {
        val editor = nleEditor
        val model = editor.model
        // Same stage check as nleListener; without a stage nothing is sent.
        if (model.stage != null) {
            nleRecorder?.setDataSource(model)
        }

    }

    /**
     * 开始预览
     */
    override fun startPrePlay() {
        recorder.startPrePlay(
            VEPrePlayParams(
                -1, true, 1
            )
        )
        // Set without checking the result of startPrePlay.
        mPlayStatus = STATUS_PLAY
    }

    /**
     * 停止预览
     */
    override fun stopPrePlay(action: () -> Unit) {
        // On success the action runs from the recorder callback, then the status becomes STOP.
        val stopPrePlay = recorder.stopPrePlay {
            action()
            mPlayStatus = STATUS_STOP
        }
        // A non-zero return is treated as failure: status and action are applied here so callers
        // still continue.
        if (stopPrePlay != 0) {
            mPlayStatus = STATUS_STOP
            action()   //强制前进...
        }
    }


}
