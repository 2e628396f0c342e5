/*
 * Drives a camera preview screen that records with effects. It builds the camera, encode and
 * preview settings, opens a VECameraCapture and creates a VERecorder. The recorder draws into a
 * SurfaceView, either passed in directly or tracked here through SurfaceHolder callbacks when the
 * refactored recorder is enabled. The fields hold the effect state the user picks: sticker path,
 * beauty composer nodes and their adjusted values, filter path and strength, and the current duet
 * layout. restoreComposer replays that state onto the recorder after native init and on
 * onNormalUp. initRecorder must run before any other method, because recorder and capture are
 * lateinit.
 */
package com.dalrivio.verecorder.record.demo

import android.text.TextUtils
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.ss.android.dalrivio.VEAudioEncodeSettings
import com.ss.android.dalrivio.VECameraCapture
import com.ss.android.dalrivio.VECameraSettings
import com.ss.android.dalrivio.VEConfigCenter
import com.ss.android.dalrivio.VEDuetSettings
import com.ss.android.dalrivio.VEListener
import com.ss.android.dalrivio.VEPreviewSettings
import com.ss.android.dalrivio.VERecorder
import com.ss.android.dalrivio.DALRIVIO
import com.ss.android.dalrivio.VESize
import com.ss.android.dalrivio.VEVideoEncodeSettings
import com.dalrivio.verecorder.record.preview.viewmodel.PreviewModel
import com.dalrivio.verecorder.record.resource.DuetResourceHelper
import com.dalrivio.verecorder.record.utils.ToastUtils
import com.volcengine.ck.logkit.LogKit
import com.volcengine.ck.res.bean.ComposerNode
import com.volcengine.ckbase.resource.ResourceHelper
import com.volcengine.ckbase.singleton.AppSingleton
import java.io.File

class PreviewPresenter(
    private val previewModel: PreviewModel,
    private val isDuet: Boolean,
    private val duetVideoPath: String?,
    private val duetAudioPath: String?
) {
    /**
     * Reading recorder or capture before initRecorder has assigned them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recorder: VERecorder

    lateinit var capture: VECameraCapture

    /**
     * Last known preview surface size. It is only updated by the SurfaceHolder callbacks in the
     * refactored recorder path and stays 0 otherwise.
     */
    var surfaceWidth = 0
    var surfaceHeight = 0
    private var surface: Surface? = null

    private var stickerSelected = false
    /**
     * One-slot array handed as-is to the recorder's composer-node calls. Slot 0 holds the absolute
     * path of the current sticker file, and stickerSelected says whether that path is currently
     * applied.
     */
    private val stickerPaths = arrayOfNulls<String>(1)

    /**
     * currentFilter is the last picked file path and is only applied once a strength arrives in
     * onFilterValueChanged. filterSelected and filterValue are what restoreComposer replays.
     */
    private var filterSelected: String? = null
    private var currentFilter: String? = null
    private var filterValue = 0f

    /**
     * Duet layout node paths and their icons. initRecorder overwrites them from the duet list, and
     * isFirst picks which pair is active.
     */
    private var DUET_FIRST: String = "duet_leftRight"
    private var DUET_SECOND: String = "duet_upDown"
    private var DUET_FIRST_IMG_PATH: String = ""
    private var DUET_SECOND_IMG_PATH: String = ""
    private var isFirst = true
    /**
     * True when the filter was set after the sticker. restoreComposer then applies the filter
     * after the sticker instead of before it, and setSticker resets it to false.
     */
    private var isFilterAboveTheSticker = false

    /**
     * mComposeNodes holds bare node names relative to ResourceHelper.getComposePath().
     * mSavedComposerNodes holds the nodes whose values were adjusted, so their values can be
     * replayed.
     */
    private var mComposeNodes: Array<String> = emptyArray()
    private val mSavedComposerNodes = HashSet<ComposerNode>()

    private var changeDuetImageAction: ((imagePath: String) -> Unit)? = null
    private var recorderNativeInitAction: ((ret: Int, msg: String) -> Unit)? = null

    /**
     * 初始化 Recorder ，绑定 SurfaceView
     */
    fun initRecorder(surfaceView: SurfaceView?) {
        // When isAutoSticker is set, the reset is skipped once and the flag is cleared, so only
        // that single init keeps the previous DefaultCameraValue values.
        if (!DefaultCameraValue.isAutoSticker) {
            DefaultCameraValue.resetValue()
        } else {
            DefaultCameraValue.isAutoSticker = false
        }

        if (previewModel.previewConfig != null && previewModel.previewConfig.enableGl3) {
            DALRIVIO.enableGLES3(true)
        }

        // These global switches are set before any VERecorder is constructed below. The
        // enableRefactorRecorder flag controls audio capture as well.
        DALRIVIO.enableNewRecorder(true)
        DALRIVIO.enableRefactorRecorder(
            previewModel.previewConfig != null && previewModel.previewConfig.enableRefactorRecorder
        )
        DALRIVIO.enableAudioCapture(
            previewModel.previewConfig != null && previewModel.previewConfig.enableRefactorRecorder
        )

        // A fixed 720x1280 is used for the camera preview size, the encode resolution and the
        // render size alike.
        val videoSize = intArrayOf(720, 1280)

        // 设置相机配置
        val cameraSettings = VECameraSettings
            .Builder()
            .setCameraType(VECameraSettings.CAMERA_TYPE.TYPE1)
            .setCameraFacing(VECameraSettings.CAMERA_FACING_ID.FACING_BACK)
            .setPreviewSize(videoSize[0], videoSize[1])
            .build()

        // 设置视频编码参数
        val videoEncodeSettings = VEVideoEncodeSettings
            .Builder(1)
            .setVideoRes(videoSize[0], videoSize[1])
            .setSupportHwEnc(true)
            .enableRecordingMp4(true)
            .build()

        VEConfigCenter.getInstance().updateValue("ve_enable_amazing_unit_unify", true)
        VEConfigCenter.getInstance().syncConfigToNative()

        // 设置音频编码参数
        val audioEncodeSettings = VEAudioEncodeSettings.Builder().Build()

        val builder = VEPreviewSettings.Builder()
            .setRenderSize(VESize(videoSize[0], videoSize[1]))
            .blockRenderExit(true)
            .enableCheckStatusWhenStopPreview(true)

        if (previewModel.previewConfig != null) {
            builder.setRecordContentType(previewModel.previewConfig.veRecordContentType)
            builder.enable3buffer(previewModel.previewConfig.enable3buffer)
            builder.enableEffectRT(previewModel.previewConfig.enableEffectRT)
            builder.enableFollowShotIndependentThread(previewModel.previewConfig.enableFollowShotIndependentThread)
        }

        // 设置预览参数
        val previewSettings = builder.build()

        // Listeners and zoom queries are registered on the capture before open(), so callbacks
        // such as cameraOpenSuccess are already in place when the camera opens.
        capture = VECameraCapture()
        // 初始化相机参数
        capture.init(AppSingleton.getInstance(), cameraSettings)
        initCameraECInfo()
        // 查询推近拉远能力，可以用canZoom()判断是否支持相机硬件推近拉远，可以用canShaderZoom()判断是否支持shader实现的推近拉远
        queryZoomAbility()

        // 打开相机
        capture.open()

        // The !! throws when getExternalFilesDir returns null, for example when shared storage is
        // unavailable. If mkdirs fails, only a toast is shown and the recorder is still created
        // with that path.
        val storage = AppSingleton.getInstance().getExternalFilesDir("dalrivio")!!
        if (!storage.exists() || !storage.isDirectory) {
            if (!storage.mkdirs()) {
                ToastUtils.show("创建工作目录失败")
            }
        }

        // 初始化视频录制SDK
        if (previewModel.previewConfig != null && previewModel.previewConfig.enableRefactorRecorder) {
            // In the refactored path the recorder gets no view, so this class forwards surface
            // lifecycle events itself. In the else branch the SurfaceView goes to the constructor.
            recorder = VERecorder(storage.absolutePath, AppSingleton.getInstance())
            if (surfaceView != null && surfaceView.holder != null) {
                surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {
                        // surfaceDestroyed closes the camera, so it is reopened here before the
                        // preview restarts on the new surface.
                        capture.open()
                        surface = holder.surface
                        surfaceWidth = surfaceView.width
                        surfaceHeight = surfaceView.height
                        recorder.startPreview(surface)
                    }

                    override fun surfaceChanged(
                        holder: SurfaceHolder,
                        format: Int,
                        width: Int,
                        height: Int
                    ) {
                        // Nothing happens when both the surface and its size are unchanged. For
                        // example, a first surfaceChanged that reports the view's own width and
                        // height is ignored, while a change to new dimensions calls changeSurface
                        // and records them.
                        if (!(holder.surface === surface && width == surfaceWidth && height == surfaceHeight)) {
                            recorder.changeSurface(holder.surface)
                            surface = holder.surface
                            surfaceWidth = width
                            surfaceHeight = height
                        }
                    }

                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                        // Closes the camera first, then stops the recorder preview.
                        capture.close()
                        recorder.stopPreview(true)
                    }
                })
            }
        } else {
            recorder = VERecorder(storage.absolutePath, AppSingleton.getInstance(), surfaceView)
        }

        recorder.setRecorderStateListener(object :
            VEListener.VERecorderStateExtListener {   // 监听VERecorder状态
            override fun onError(ret: Int, msg: String) {

            }

            override fun onNativeInit(ret: Int, msg: String) {
                LogKit.d("DALRIVIO_DEMO----", "onNativeInit...ret:$ret  msg:$msg")
                // After native init the caller is notified, composer mode is set, and the stored
                // effect state is replayed, so effects chosen earlier reach the recorder.
                if (previewModel.autoChangeDisplay()) {
                    previewModel.changePic(-1)
                }
                recorderNativeInitAction?.invoke(ret, msg)
                recorder.setComposerMode(1, 0)
                restoreComposer()
            }

            override fun onHardEncoderInit(success: Boolean) {
            }

            /**
             * @param infoType :
             *                 1000 预览 Surface 已创建
             *                 1001 预览 Surface 已销毁
             */
            override fun onInfo(infoType: Int, ext: Int, msg: String) {
                // Camera frames are routed into the recorder only once the preview surface exists.
                // Info types other than 1000 and 1001 are ignored.
                when (infoType) {
                    1000 -> {
                        LogKit.d("DALRIVIO_DEMO----", "onInfo  create------------")
                        recorder.startCameraPreview(capture)
                    }

                    1001 -> {
                        capture.stopPreview()
                        LogKit.d("DALRIVIO_DEMO----", "onInfo  destroyed------------")
                    }
                }
            }
        })

        // The first two entries of the duet list supply the layout nodes. A list with one entry
        // leaves DUET_SECOND and its icon empty. When isDuet is true, duetVideoPath and
        // duetAudioPath must be non-null, or the !! throws. Duet setup runs before recorder.init.
        if (isDuet) {
            val duetList = DuetResourceHelper.getDuetList()
            DUET_FIRST = if (duetList.size > 0) duetList[0].path else ""
            DUET_FIRST_IMG_PATH = if (duetList.size > 0) duetList[0].icon else ""
            DUET_SECOND = if (duetList.size > 1) duetList[1].path else ""
            DUET_SECOND_IMG_PATH = if (duetList.size > 1) duetList[1].icon else ""
            initDuet(duetVideoPath!!, duetAudioPath!!, true)
            changeDuetImageAction?.invoke(DUET_FIRST_IMG_PATH)
        }

        // 启用 Amazing 特效
        recorder.enableEffectAmazing(true)
        // 初始化视频录制SDK
        if (recorder.init(null, videoEncodeSettings, audioEncodeSettings, previewSettings) != 0) {
            ToastUtils.show("recorder 初始化失败")
            return
        }
        recorder.enableRecordingMp4(true)
    }

    private fun initCameraECInfo() {
        // On a successful open, the camera's cameraECInfo is pushed into the preview model. Errors
        // are only logged and open failures are ignored.
        capture.setCameraStateListener(object : VEListener.VECameraStateExtListener {
            override fun onError(ret: Int, msg: String) {
                LogKit.d("DALRIVIO_DEMO----", "onError: ret:$ret msg:$msg")
            }

            override fun cameraOpenSuccess() {
                previewModel.setCameraECInfo(capture.cameraECInfo)
            }

            override fun onInfo(infoType: Int, ext: Int, msg: String) {
            }

            override fun cameraOpenFailed(cameraType: Int) {
            }
        })
    }

    /**
     * 查询推近拉远能力，可以用canZoom()判断是否支持相机硬件推近拉远，可以用canShaderZoom()判断是否支持shader实现的推近拉远
     */
    private fun queryZoomAbility() {
        // The hardware zoom callbacks do nothing and only the shader step is logged. Both queries
        // report their results through these listeners.
        capture.setZoomListener(
            object : VERecorder.VECameraZoomListener {
                override fun onZoomSupport(
                    cameraType: Int,
                    supportZoom: Boolean,
                    supportSmooth: Boolean,
                    maxZoom: Float,
                    ratios: List<Int>?
                ) {
                }

                override fun onChange(cameraType: Int, zoomValue: Float, stopped: Boolean) {
                }

                override fun enableSmooth(): Boolean = false
            }
        )
        capture.setShaderZoomListener { step ->
            LogKit.d("DALRIVIO_DEMO----", "getShaderStep: step:$step")
        }
        capture.queryShaderZoomAbility()
        capture.queryZoomAbility()
    }

    /**
     * 初始化 Duet
     *
     * @param videoPath ：需要合拍的视频路径
     * @param audioPath ：需要合拍的视频的音频路径
     * @param enableV2  ：是否开启音频
     */
    private fun initDuet(videoPath: String, audioPath: String, enableV2: Boolean) {
        recorder.enableAudio(enableV2)
        // enableV2 only drives enableAudio. The duet settings always receive setEnableV2(true),
        // whatever the argument.
        val duet = VEDuetSettings(
            videoPath, audioPath, 0f, 0.25f,
            1.0f, true
        )
        duet.setEnableV2(true)
        recorder.initDuet(duet)
    }

    fun setSticker(item: StickerSelectedModel?) {
        // 如果贴纸为空，为删除贴纸
        if (item == null) {
            if (stickerSelected) {
                recorder.removeComposerNodes(stickerPaths, 1)
                stickerSelected = false
            }
            return
        }
        // 先删除上一个贴纸
        if (stickerSelected) {
            recorder.removeComposerNodes(stickerPaths, stickerPaths.size)
        }
        stickerSelected = true

        stickerPaths[0] = item.file.absolutePath
        DefaultCameraValue.stickerId = item.stickerId
        DefaultCameraValue.stickerName = item.title

        val ret = recorder.appendComposerNodes(stickerPaths, stickerPaths.size)
        // The sticker is now newest, so restoreComposer will put any stored filter beneath it. The
        // append result is only logged.
        isFilterAboveTheSticker = false
        LogKit.d("DALRIVIO_DEMO----", "setStickerComposerNodes：$ret")
    }

    fun setComposerNodes(nodes: Array<String>) {
        // An empty array also forgets the adjusted values. Old nodes missing from the new array
        // are removed, and the bare names are stored. Each name is appended as getComposePath()
        // plus the separator plus the name, using the same paths as tags. For example, "a" becomes
        // ".../a" with tag ".../a".
        if (nodes.isEmpty()) {
            mSavedComposerNodes.clear()
        }
        if (mComposeNodes.isNotEmpty()) {
            removeNodeIfNeed(nodes)
        }
        mComposeNodes = nodes
        val composerNodes = arrayOfNulls<String>(nodes.size)
        for (i in nodes.indices) {
            composerNodes[i] = ResourceHelper.getComposePath() + File.separator + nodes[i]
        }
        recorder.appendComposerNodesWithTag(composerNodes, composerNodes.size, composerNodes)

        // In duet mode the active layout node is appended again with an empty tag after each
        // composer update, and the icon callback is told which layout is showing.
        if (isDuet) {
            recorder.appendComposerNodesWithTag(
                arrayOf(if (isFirst) DUET_FIRST else DUET_SECOND),
                1,
                arrayOf("")
            )
            changeDuetImageAction?.invoke(if (isFirst) DUET_FIRST_IMG_PATH else DUET_SECOND_IMG_PATH)
        }
    }

    /**
     * 移除新节点中不再包含的旧节点
     *
     * @param nodes
     */
    private fun removeNodeIfNeed(nodes: Array<String>) {
        // Compares bare node names, not the prefixed paths. Example: old [a, b], new [b, c]
        // removes only [a], by its prefixed path.
        val set: MutableSet<String> = LinkedHashSet()
        for (node in nodes) {
            if (node != null) set.add(node)
        }
        val removes = ArrayList<String>()
        for (node in mComposeNodes) {
            if (node != null && !set.contains(node)) removes.add(ResourceHelper.getComposePath() + File.separator + node)
        }
        if (removes.isNotEmpty()) {
            recorder.removeComposerNodes(removes.toTypedArray(), removes.size)
        }
    }

    fun updateComposerNode(node: ComposerNode, update: Boolean) {
        // The entry is removed before it is added, because HashSet.add keeps an existing equal
        // element. This way the set holds the passed instance. update=false is the replay path
        // from restoreComposer and leaves the set unchanged. A null key throws at !!.
        if (update) {
            mSavedComposerNodes.remove(node)
            mSavedComposerNodes.add(node)
        }
        val value = node.value
        recorder.updateComposerNode(
            ResourceHelper.getComposePath() + File.separator + node.node,
            node.key!!,
            value
        )
    }

    /**
     * 根据拍摄时的状态进行恢复。
     */
    fun restoreComposer() {
        // Replay order: a filter set before the sticker, then composer nodes and their saved
        // values, then the sticker, then a filter set after the sticker, then the duet layout.
        LogKit.d("DALRIVIO_DEMO----", "restoreComposer======")
        // 滤镜不在贴纸上
        if (!TextUtils.isEmpty(filterSelected) && !isFilterAboveTheSticker) {
            recorder.setFilterNew(filterSelected, filterValue)
        }
        // 恢复美颜组合和调整过的参数
        if (mComposeNodes.isNotEmpty()) {
            // With the same array, removeNodeIfNeed finds nothing to remove, the nodes are
            // appended again, and the saved values are applied afterwards.
            setComposerNodes(mComposeNodes)
            for (node in mSavedComposerNodes) {
                updateComposerNode(node, false)
            }
        }
        // 恢复贴纸
        if (stickerSelected && stickerPaths.isNotEmpty()) {
            // The sticker is removed before it is re-appended, so that replaying does not add it
            // twice.
            recorder.removeComposerNodes(stickerPaths, stickerPaths.size)
            recorder.appendComposerNodes(stickerPaths, stickerPaths.size)
        }
        //恢复滤镜
        if (!TextUtils.isEmpty(filterSelected) && isFilterAboveTheSticker) {
            recorder.setFilterNew(filterSelected, filterValue)
        }
        //恢复合拍
        if (isDuet) {
            recorder.appendComposerNodesWithTag(
                arrayOf(if (isFirst) DUET_FIRST else DUET_SECOND),
                1,
                arrayOf("")
            )
            changeDuetImageAction?.invoke(if (isFirst) DUET_FIRST_IMG_PATH else DUET_SECOND_IMG_PATH)
        }
    }

    fun onNormalDown() {
        // Removes only the beauty composer nodes. The sticker, filter and duet node stay, and
        // onNormalUp replays everything through restoreComposer.
        recorder.removeComposerNodes(mComposeNodes.map { ResourceHelper.getComposePath() + File.separator + it }.toTypedArray(), mComposeNodes.size)
    }

    fun onNormalUp() {
        restoreComposer()
    }

    fun onFilterSelected(file: File?) {
        // A null file stores an empty string, so the next onFilterValueChanged clears the filter.
        currentFilter = file?.absolutePath.orEmpty()
    }

    fun onFilterValueChanged(cur: Float) {
        // For example, picking a file and then sliding to 0.8 calls setFilterNew(path, 0.8),
        // stores 0.8 and marks the filter as above the sticker. With no file picked, the filter is
        // cleared and the strength reset to 0.
        if (TextUtils.isEmpty(currentFilter)) {
            recorder.setFilterNew(null, 0f)
            filterValue = 0f
            filterSelected = ""
            isFilterAboveTheSticker = false
        } else {
            recorder.setFilterNew(currentFilter, cur)
            filterValue = cur
            filterSelected = currentFilter
            isFilterAboveTheSticker = true
        }
    }

    fun onSwitchDuet() {
        val nextPath: String
        // Toggles between the two layouts by removing the active node and appending the other. The
        // icon callback fires before the new node is appended.
        if (isFirst) {
            recorder.removeComposerNodes(arrayOf(DUET_FIRST), 1)
            nextPath = DUET_SECOND
            isFirst = false
        } else {
            recorder.removeComposerNodes(arrayOf(DUET_SECOND), 1)
            nextPath = DUET_FIRST
            isFirst = true
        }
        changeDuetImageAction?.invoke(if (isFirst) DUET_FIRST_IMG_PATH else DUET_SECOND_IMG_PATH)
        recorder.appendComposerNodesWithTag(arrayOf(nextPath), 1, arrayOf(""))
    }

    fun setChangDuetImageAction(action: (imagePath: String) -> Unit) {
        // Only one callback is held, and a later call replaces it. It is also invoked from
        // initRecorder, setComposerNodes and restoreComposer.
        changeDuetImageAction = action
    }

    fun setRecorderNativeInitAction(action: (ret: Int, msg: String) -> Unit) {
        // Invoked from onNativeInit after the optional picture change and before composer mode is
        // set. A later registration replaces the earlier one.
        recorderNativeInitAction = action
    }
}
