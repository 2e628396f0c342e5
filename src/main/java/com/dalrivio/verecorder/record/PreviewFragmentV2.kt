/*
 * Runs the camera preview of a recording screen. onViewCreated reads the PreviewConfig argument,
 * wires the view models, and builds a PreviewPresenter on the SurfaceView; if no recorder results,
 * it finishes the activity. Taps on zoom, delay, flash, ratio, resolution and camera switch go to
 * PreviewModel or the presenter's capture, while LiveDataBus and view-model events decide which
 * panel (bottom bar, sticker, filter or effect) fills fragment_container and which top controls
 * show. A host PreviewLifecycle, set through setPreviewLifecycle, receives camera init, shot and
 * record results, panel visibility and merged-video paths. The capture is reopened on each resume
 * but the first after view creation, closed in onStop, and destroyed with the recorder in
 * onDestroy.
 */
package com.dalrivio.verecorder.record

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.ss.android.dalrivio.VECameraSettings
import com.ss.android.dalrivio.VEUtils
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.demo.PreviewEffectViewModel
import com.dalrivio.verecorder.record.demo.PreviewPresenter
import com.dalrivio.verecorder.record.demo.PreviewViewModel
import com.dalrivio.verecorder.record.demo.fragment.EffectFragment
import com.dalrivio.verecorder.record.demo.fragment.FilterFragment
import com.dalrivio.verecorder.record.demo.fragment.PreviewBottomFragmentV2
import com.dalrivio.verecorder.record.demo.fragment.StickerListFragment
import com.dalrivio.verecorder.record.demo.fragment.TabStickerFragment
import com.dalrivio.verecorder.record.demo.getPreviewEffectViewModel
import com.dalrivio.verecorder.record.demo.getPreviewViewModel
import com.dalrivio.verecorder.record.demo.struct.RecordMode
import com.dalrivio.verecorder.record.demo.view.RecordTabViewV2
import com.dalrivio.verecorder.record.preview.function.FeatureView
import com.dalrivio.verecorder.record.preview.model.PreviewConfig
import com.dalrivio.verecorder.record.preview.model.PreviewLifecycle
import com.dalrivio.verecorder.record.preview.viewmodel.PreviewModel
import com.dalrivio.verecorder.record.utils.ToastUtils
import com.volcengine.ck.logkit.LogKit
import com.volcengine.ckbase.utils.ThreadManager
import com.volcengine.ckbase.utils.runOnUiThread
import java.io.File

class PreviewFragmentV2 : Fragment() {

    var flashOn: Boolean = false

    /**
     * Main-looper handler for delayed board restores, the panel-hidden callback and merge results;
     * onDestroy removes only panelVisibleChangeRunnable from it.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Assigned in onViewCreated, so onDestroy checks isInitialized before touching it.
     */
    private lateinit var mPresenter: PreviewPresenter

    /**
     * Created in initBottom; showingFragment reads it unchecked, while updateTalneNorConstraints
     * and updatePickFull check isInitialized first.
     */
    private lateinit var bottomFragment : PreviewBottomFragmentV2

    /**
     * The three panel fields stay null until generateFragment first builds that panel, after which
     * the same instance is reused.
     */
    private var mStickerFragment: TabStickerFragment? = null

    private var mFilterFragment: FilterFragment? = null
    private var mEffectFragment: EffectFragment? = null

    private lateinit var imgDuetChange : ImageView

    /**
     * Shows the bitmap posted on the "fragment" bus event; showFeature(Boolean) hides it again.
     */
    private lateinit var ivCapture : ImageView

    private lateinit var previewModel : PreviewModel

    private lateinit var previewViewModel : PreviewViewModel

    private lateinit var previewEffectViewModel : PreviewEffectViewModel

    /**
     * Set by showFeature(true) and cleared by hideTime and exitRecord; while true, ratio and
     * resolution taps are ignored and operateModeUi hides the duet button.
     */
    private var hasRecord = false

    private lateinit var recordTab : RecordTabViewV2

    private var vRatio : View? = null

    private var vResolution : View? = null

    private lateinit var smallWindowContainer : ViewGroup

    private var topFunction : View? = null

    private var tabIndexLine : View? = null

    private var surfaceView : SurfaceView? = null

    private var tvZoom : TextView? = null

    private var tvRecordTime : TextView? = null

    /**
     * Starts false and is flipped on each camera switch; the flash button is hidden whenever it is
     * true.
     */
    private var isFrontCamera = false

    /**
     * Every call on it is null-safe, so nothing reaches the host until setPreviewLifecycle is
     * called.
     */
    private var previewLifecycle: PreviewLifecycle? = null

    /**
     * Set each time a view is created so the next onResume skips capture.open(); later resumes
     * reopen the capture that onStop closed.
     */
    private var firstVisit = false

    private val TAG: String = "PreviewFragment"

    /**
     * Last merged-video path; it starts empty rather than null, so contactVideos' first merge
     * depends on previewModel.hasVideoChange().
     */
    private var concatPath: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reset on every view creation, including recreation, so the first resume after it again
        // skips reopening the capture.
        firstVisit = true
        return inflater.inflate(R.layout.recorder_fragment_preview_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null when the fragment was built without getInstance; the null is still passed to
        // setPreviewConfig.
        val config = arguments?.getParcelable<PreviewConfig>("PREVIEW_CONFIG")

        // Scoped to the activity, so the same PreviewModel is kept across view recreation and is
        // handed on to the bottom fragment in initBottom.
        previewModel = ViewModelProvider(requireActivity())[PreviewModel::class.java]

        previewViewModel = getPreviewViewModel(requireContext())

        previewEffectViewModel = getPreviewEffectViewModel(requireContext())

        previewModel.setPreviewConfig(config)

        // Runs after all three view models are assigned because its final operateModeUi call reads
        // them; its click listeners reach mPresenter only when tapped.
        initView(view, savedInstanceState)

        mPresenter = PreviewPresenter(previewModel, previewViewModel.isDuet(), previewViewModel.duetConfig?.duetVideoPath,previewViewModel.duetConfig?.duetAudioPath)
        mPresenter.setChangDuetImageAction {
            changeDuetImage(it)
        }
        mPresenter.setRecorderNativeInitAction { res, message ->
            onRecorderNativeInit(res, message)
        }
        // After a failed init the rest of setup is skipped, but mPresenter is already assigned, so
        // onDestroy still runs its cleanup branch.
        mPresenter.initRecorder(surfaceView)
        if (mPresenter.recorder == null) {
            requireActivity().finish()
            LogKit.w(TAG, "record init fail!")
            return
        }
        // Must run before initViewModel and initBottom, whose handlers and bottom fragment work
        // through the capture and recorder.
        previewModel.inject(mPresenter.capture, mPresenter.recorder)

        initViewModel()

        // Runs the resolution click handler once, applying previewModel.resolutionAuto.get() as a
        // tap would; hasRecord is still false here, so the tap is not ignored.
        if (previewModel.autoChangeDisplay()) {
            vResolution?.performClick()
        }

        // Reaches the host only if setPreviewLifecycle was called before the view was created.
        initConfig()

        initBottom()

        // In UI style 1 the captured bitmap is ignored; otherwise it is shown over the preview and
        // the top controls are hidden.
        LiveDataBus.getInstance().with("fragment", Bitmap::class.java).observe(viewLifecycleOwner) {
            if (previewModel.getUIStyle() != 1) {
                ivCapture.visibility = View.VISIBLE
                ivCapture.setImageBitmap(it)
                hideFeature()
            }
        }
        LiveDataBus.getInstance().with("EVENT_SHOT_SUCCESS", String::class.java).observe(viewLifecycleOwner) {
            LogKit.d(TAG, "EVENT_SHOT_SUCCESS onChanged----: $it")
            // Photo results are reported with isVideo false and an end time of 0, unlike the
            // merged-video path in contactVideos.
            previewLifecycle?.onShotOrRecord(it, false, 0)
        }

        LiveDataBus.getInstance().with("EVENT_RECORD_STATE", Int::class.java).observe(viewLifecycleOwner) {
            LogKit.d(TAG, "EVENT_RECORD_STATE onChanged----: $it")
            previewLifecycle?.onRecordState(it)
        }

        // The event's value is not read; in UI style 1 any record success starts a merge of the
        // recorded parts.
        LiveDataBus.getInstance().with("EVENT_RECORD_SUCCESS", Boolean::class.java).observe(viewLifecycleOwner) {
            if (previewModel.getUIStyle() == 1) {
                contactVideos()
            }
        }
        previewModel.registerOrientation(requireActivity().applicationContext)

        // The list is built first, then the full node set is applied, then each node is updated so
        // its stored intensity takes effect.
        previewEffectViewModel.buildComposerNodeList()
        mPresenter.setComposerNodes(previewEffectViewModel.generateComposerNodes())

        for (node in previewEffectViewModel.getComposerNodeList()) {
            mPresenter.updateComposerNode(node, true)
        }
        // Every progress change, whether from the user or not, is forwarded as the raw slider
        // value.
        view.findViewById<SeekBar>(R.id.ec).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                previewModel.setExposureCompensation(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    fun setPreviewLifecycle(mLifecycle: PreviewLifecycle) {
        previewLifecycle = mLifecycle
    }

    private fun initViewModel() {
        // Empty or null tags are ignored; otherwise the panel opens and topFunction is forced
        // visible, overriding the INVISIBLE set by showOrHideBoard(false) inside showFeature.
        previewViewModel.bottomFeatureEvent.observe(viewLifecycleOwner) {
            if (!TextUtils.isEmpty(it)) {
                showFeature(it)
                topFunction!!.visibility = View.VISIBLE
            }
        }
        previewViewModel.filterValueChangedEvent.observe(viewLifecycleOwner) {
            mPresenter.onFilterValueChanged(it)
        }

        previewViewModel.filterSelectedEvent.observe(viewLifecycleOwner) {
            mPresenter.onFilterSelected(it)
        }

        previewViewModel.panelCloseEvent.observe(viewLifecycleOwner) {
            closeFeature(it)
        }

        previewViewModel.stickerSelectedEvent.observe(viewLifecycleOwner) {
            LogKit.d("DALRIVIO_DEMO----", "file路径：$it")
            mPresenter.setSticker(it)
        }

        // The log only joins the node names with spaces; the list then replaces the presenter's
        // whole node set.
        previewViewModel.updateComposeNodesEvent.observe(viewLifecycleOwner) {
            val build = StringBuilder()
            for (s in it) {
                build.append(s).append(" ")
            }
            LogKit.d("DALRIVIO_DEMO----", "updateComposeNodes：$build")
            mPresenter.setComposerNodes(it)
        }
        previewViewModel.updateComposeNodeIntensityEvent.observe(viewLifecycleOwner) {
            LogKit.d("DALRIVIO_DEMO----", "updateComposeNodeIntensity： node=${it.node} key=${it.key} progress=${it.value}")
            mPresenter.updateComposerNode(it, true)
        }
        // Null times are skipped, so the label keeps its last text.
        previewViewModel.showTimeEvent.observe(viewLifecycleOwner) {
            if (it != null) {
                showTime(it)
            }
        }

        // The showFeature overload that runs is chosen by the event's value type.
        previewViewModel.showFeatureEvent.observe(viewLifecycleOwner) {
            showFeature(it)
        }
        previewViewModel.hideFeatureEvent.observe(viewLifecycleOwner) {
            if (it) {
                hideFeature()
            }
        }

        previewViewModel.hideTimeEvent.observe(viewLifecycleOwner) {
            if (it) {
                hideTime()
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initView(view: View, savedInstanceState: Bundle?) {

        // The listener label divides zoom by 10 and truncates: zoom 25f gives 2 and "2.0x", while
        // 5f gives 0, which is shown as "1.0x".
        val feature = view.findViewById<FeatureView>(R.id.feature)
        feature.setOnZoomListener(object : FeatureView.OnZoomListener {
            @SuppressLint("SetTextI18n")
            override fun zoom(zoom: Float) {
                val zoomInt = zoom.toInt() / 10
                tvZoom!!.text = "${if (zoomInt == 0) 1 else zoomInt}.0x"
            }
        })
        // Focus is allowed only while the bottom bar is the visible panel; otherwise the open
        // panel is closed and the focus is refused, so the first tap on the preview just dismisses
        // the panel.
        feature.setOnFocusEnable(object : FeatureView.OnFocusEnable {
            override fun focusEnable(): Boolean {
                val fragment = showingFragment()
                if (fragment !is PreviewBottomFragmentV2) {
                    closeFeature(true)
                    return false
                }
                return true
            }
        })

        imgDuetChange = view.findViewById(R.id.img_duet_change)
        imgDuetChange.setOnClickListener {
            mPresenter.onSwitchDuet()
        }
        tvRecordTime = view.findViewById(R.id.tv_record_time)
        ivCapture = view.findViewById(R.id.iv_capture)
        surfaceView = view.findViewById(R.id.preview)
        smallWindowContainer = view.findViewById(R.id.fl_recorder_small_container)
        recordTab = view.findViewById(R.id.record_tab)
        topFunction = view.findViewById(R.id.top_function)
        tabIndexLine = view.findViewById(R.id.tab_index_line)
        // Index 0 is photo mode and 1 is video mode; the timer label is shown only in video mode,
        // and other positions change nothing.
        recordTab.setDefaultSelectIndex(0)
        recordTab.setListener {
            when(it.adapterPosition) {
                0 -> {
                    previewViewModel.setRecordMode(RecordMode.PIC)
                    tvRecordTime!!.visibility = View.GONE
                }
                1 -> {
                    previewViewModel.setRecordMode(RecordMode.VIDEO)
                    tvRecordTime!!.visibility = View.VISIBLE
                }
            }
        }
        view.findViewById<View>(R.id.close).setOnClickListener {
            requireActivity().finish()
        }
        tvZoom = view.findViewById(R.id.zoom)
        // Applies the config at previewModel.zoomAuto.get(): a zoom of 1 sends 0f and others are
        // scaled by 10, so 2f sends 20f, which the zoom listener shows again as "2.0x".
        tvZoom!!.setOnClickListener {
            val zoomConfigs = previewModel.zoomConfigs
            val zoom = zoomConfigs[previewModel.zoomAuto.get()]
            (it as TextView).text = "${zoom.zoom}X"
            previewModel.zoom(if (zoom.zoom == 1f) 0f else (zoom.zoom * 10).toFloat())
        }

        view.findViewById<View>(R.id.delay).setOnClickListener {
            // setCountDown returns the countdown now in effect, whose res is the icon shown on the
            // button.
            val down = previewModel.setCountDown()
            (it as ImageView).setImageResource(down.res)
        }
        // The selected state is the toggle; isFlashOn keeps it so a camera switch can reapply the
        // same mode.
        view.findViewById<View>(R.id.flash).setOnClickListener {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                previewViewModel.isFlashOn.value = true
                mPresenter.capture.switchFlashMode(VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_ON)
            } else {
                previewViewModel.isFlashOn.value = false
                mPresenter.capture.switchFlashMode(VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_OFF)
            }
        }
        view.findViewById<View>(R.id.flash).visibility = if (isFrontCamera) View.GONE else View.VISIBLE

        vRatio = view.findViewById(R.id.ratio)
        // Ignored once recording has started; the label and changePic both use the index from
        // previewModel.picAuto.get().
        vRatio?.setOnClickListener {
            if (hasRecord) {
                return@setOnClickListener
            }
            val picIndex = previewModel.picAuto.get()
            (it as TextView).text = previewModel.pics[picIndex]
            previewModel.changePic(picIndex)
        }
        // Duet mode always hides the ratio control.
        vRatio?.visibility = if (previewViewModel.isDuet()) View.GONE else View.VISIBLE
        vResolution = view.findViewById(R.id.resolution)
        // Works like the ratio control but uses previewModel.resolutionAuto.get() and
        // RESOLUTIONS_NAME, and is also ignored once recording has started.
        vResolution?.setOnClickListener {
            if (hasRecord) {
                return@setOnClickListener
            }
            val resolutionIndex = previewModel.resolutionAuto.get()
            (it as TextView).text = previewModel.RESOLUTIONS_NAME[resolutionIndex]
            previewModel.changeRatio(resolutionIndex)
        }

        // Resets the zoom label, switches the camera, reapplies the stored flash mode, flips
        // isFrontCamera to hide flash on the front camera, and resets the zoom cycle.
        view.findViewById<View>(R.id.switch_camera).setOnClickListener {
            tvZoom!!.text = "1.0X"
            mPresenter.capture?.switchCamera()
            val checkFlashMode: Boolean = previewViewModel.isFlashOn.value ?: false
            mPresenter.capture?.switchFlashMode(if (checkFlashMode) VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_ON else VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_OFF)
            isFrontCamera = !isFrontCamera
            view.findViewById<View>(R.id.flash).visibility = if (isFrontCamera) View.GONE else View.VISIBLE
            previewModel.resetZoomAuto()
        }
        // Any touch on the content closes an open panel; returning false leaves the touch
        // unconsumed for other handlers.
        view.findViewById<View>(R.id.content).setOnTouchListener { _, _ ->
            closeFeature(true)
            false
        }

        // Only the strings "ACTION_DOWN" and "ACTION_UP" drive the press; other values are
        // ignored.
        LiveDataBus.getInstance().with("onPress", String::class.java)
            .observe(viewLifecycleOwner) {
                if (it == "ACTION_DOWN") {
                    mPresenter.onNormalDown()
                } else if (it == "ACTION_UP") {
                    mPresenter.onNormalUp()
                }
            }

        //运营模式UI调整
        operateModeUi()
        // 重建不重复初始化一些操作
        if (savedInstanceState == null) {
            // Runs only on a fresh creation, so margins are not shifted twice after a rebuild; it
            // applies only to UI style 1.
            if (previewModel.getUIStyle() == 1) {
                previewModel.adjustViewMargin(tabIndexLine, 266f, requireContext())
                previewModel.adjustViewMargin(tvZoom, 234f, requireContext())
            }
        }
    }

    private fun initBottom() {
        // Added with plain commit() and without a tag, so findFragmentByTag in showFeature never
        // finds it.
        bottomFragment = PreviewBottomFragmentV2.newInstance()
        bottomFragment.inject(mPresenter.capture, mPresenter.recorder, previewModel)
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.fragment_container, bottomFragment)
            .commit()
    }

    /**
     * Public so the host can send the camera init again, for example after setting
     * previewLifecycle late.
     */
    fun initConfig() {
        previewLifecycle?.onCameraInit(mPresenter.recorder, surfaceView, smallWindowContainer)
    }

    /**
     * Duet forces video mode and keeps the tab and index line INVISIBLE so they hold their layout
     * space. Non-duet style 1 hides ratio and resolution. Other non-duet styles hide the duet
     * button.
     */
    private fun operateModeUi() {
        // 是否是合拍模式，合拍模式默认隐藏其他控制按钮
        val isDuet = previewViewModel.isDuet()
        if (isDuet){
            previewViewModel.setRecordMode(RecordMode.VIDEO)
            recordTab.visibility = View.INVISIBLE // 占位，方便布局
            tabIndexLine!!.visibility = View.INVISIBLE // 占位，方便布局
            imgDuetChange.visibility = if (!hasRecord) View.VISIBLE else View.GONE
        } else {
            if (previewModel.getUIStyle() == 1) {
                vRatio?.visibility = View.GONE
                vResolution?.visibility = View.GONE
            } else {
                imgDuetChange.visibility = View.GONE
            }
        }
    }

    /**
     * Returns early before the surface view exists. Otherwise it hides the current panel at once,
     * then shows the tagged panel with animations, adding it first if needed. An unknown tag shows
     * a toast and returns with the previous panel still hidden.
     */
    private fun showFeature(tag: String) {
        if (surfaceView == null) {
            return
        }
        val fragment = showingFragment()
        if (fragment != null) {
            childFragmentManager.beginTransaction().hide(fragment).commitNow()
        }
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.board_enter, R.anim.board_exit)
        // Looking up by tag first keeps an already-added panel from being added to the container a
        // second time.
        var fra = childFragmentManager.findFragmentByTag(tag)
        if (fra == null) {
            fra = generateFragment(tag)
            if (fra == null) {
                ToastUtils.show("fragment为空")
                return
            }
            transaction.add(R.id.fragment_container, fra, tag).show(fra).commitNow()
        } else {
            transaction.show(fra).commitNow()
        }
        // Hides the top controls at once and reports the bottom panel as visible with the current
        // hasRecord.
        showOrHideBoard(false)
        previewLifecycle?.onBottomPanelVisible(true, hasRecord)
    }

    /**
     * Only the tags "sticker", "effect" and "filter" build a panel; any other tag gives null.
     */
    private fun generateFragment(tag: String): Fragment? {
        return when (tag) {
            "sticker" -> generateStickerFragment()
            "effect" -> generateEffectFragment()
            "filter" -> generateFilterFragment()
            else -> null
        }
    }


    /**
     * Returns the cached panel if there is one, otherwise creates it and stores it, so repeated
     * opens keep the panel's state.
     */
    private fun generateStickerFragment(): Fragment {
        return if (mStickerFragment == null) {
            TabStickerFragment().also { mStickerFragment = it }
        } else mStickerFragment!!
    }

    private fun generateFilterFragment(): Fragment {
        return if (mFilterFragment == null) {
            FilterFragment().also { mFilterFragment = it }
        } else mFilterFragment!!
    }
    private fun generateEffectFragment(): Fragment {
        return if (mEffectFragment == null) {
            EffectFragment().also { mEffectFragment = it }
        } else mEffectFragment!!
    }

    /**
     * True marks recording as started and hides the tab, index line and zoom; false shows them.
     * Either way the top row is shown, the captured image is hidden, and operateModeUi reapplies
     * the duet and style rules.
     */
    fun showFeature(isFromTakeVideo: Boolean) {
        if (isFromTakeVideo) {
            this.hasRecord = true
        }
        if (isFromTakeVideo) {
            tabIndexLine?.visibility = View.GONE
            recordTab.visibility = View.GONE
            tvZoom?.visibility = View.GONE
        } else {
            tabIndexLine?.visibility = View.VISIBLE
            recordTab.visibility = View.VISIBLE
            tvZoom?.visibility = View.VISIBLE
        }
        topFunction?.visibility = View.VISIBLE
        ivCapture.visibility = View.GONE
        operateModeUi()
    }

    // 展示底部栏
    fun closeFeature(showBoard:Boolean): Boolean {
        // Acts only when a panel other than the bottom bar is showing: it swaps back to the bottom
        // bar, restores the board if asked, and reports the panel hidden after 400 ms. The result
        // is true whenever any fragment is showing, even if nothing changed.
        val fragment = showingFragment()
        if (fragment != null && fragment !is PreviewBottomFragmentV2) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.board_enter, R.anim.board_exit)
            transaction.hide(fragment).commitNow()
            transaction.show(bottomFragment).commitNow()
            showOrHideBoard(showBoard)
            mHandler.postDelayed(panelVisibleChangeRunnable, 400)
        }
        return fragment != null
    }

    /**
     * Checks in a fixed order and returns the first visible one, so the bottom bar wins if several
     * are visible; null means every panel is hidden.
     */
    private fun showingFragment() : Fragment? {
        if (!bottomFragment.isHidden) {
            return bottomFragment
        }
        if (mFilterFragment?.isHidden == false) {
            return mFilterFragment
        }
        if (mStickerFragment?.isHidden == false) {
            return mStickerFragment
        }
        if (mEffectFragment?.isHidden == false) {
            return mEffectFragment
        }
        return null
    }

    /**
     * A restore waits ANIMATOR_DURATION (400 ms), then runs operateModeUi so duet and style rules
     * override the blanket VISIBLE; hiding happens at once and also hides the duet button.
     */
    private fun showOrHideBoard(show: Boolean) {
        if (show) {
            mHandler.postDelayed({
                recordTab.visibility = View.VISIBLE
                topFunction!!.visibility = View.VISIBLE
                tabIndexLine!!.visibility = View.VISIBLE
                tvZoom!!.visibility = View.VISIBLE
                operateModeUi()
            }, ANIMATOR_DURATION.toLong())
        } else {
            recordTab.visibility = View.GONE
            topFunction!!.visibility = View.INVISIBLE
            tabIndexLine!!.visibility = View.GONE
            tvZoom!!.visibility = View.GONE
            imgDuetChange.visibility = View.GONE
        }
    }

    private fun hideFeature() {
        tabIndexLine!!.visibility = View.GONE
        recordTab.visibility = View.GONE
        topFunction!!.visibility = View.INVISIBLE
        tvZoom!!.visibility = View.GONE
        imgDuetChange.visibility = View.GONE
        // The timer stays visible only in video mode outside UI style 1.
        tvRecordTime!!.visibility = if (previewViewModel.recordMode.value == RecordMode.PIC || previewModel.getUIStyle() == 1) View.GONE else View.VISIBLE
    }

    private fun hideTime() {
        // Clears the recording state; in duet mode the duet switch button comes back.
        hasRecord = false
        if (previewViewModel.isDuet()) {
            imgDuetChange.visibility = View.VISIBLE
        }
        tvRecordTime!!.visibility = View.GONE
    }

    fun showTime(time: String) {
        LogKit.d("DALRIVIO_DEMO----", "time:${time}")
        tvRecordTime!!.text = time
    }

    private fun changeDuetImage(imagePath: String) {
        // Loads on the UI thread and is skipped once the fragment is detached and context is null.
        runOnUiThread {
            if (context != null) {
                Glide.with(context!!)
                    .load(imagePath)
                    .into(imgDuetChange)
            }
        }
    }

    private fun onRecorderNativeInit(res: Int, message: String) {
        previewLifecycle?.onRecorderNativeInit(res, message)
    }

    override fun onResume() {
        super.onResume()
        if (!firstVisit) {
            LogKit.d("DALRIVIO_DEMO----", "preview onResume....")
            // Reopens the capture that onStop closed; it is skipped only on the first resume after
            // a view is created.
            mPresenter.capture.open()
        }
        if (firstVisit) {
            firstVisit = false
        }
    }

    override fun onStop() {
        super.onStop()
        LogKit.d("DALRIVIO_DEMO----", "preview onStop....")
        (mPresenter.capture).close()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::mPresenter.isInitialized) {
            mPresenter.capture.destroy()
            mPresenter.recorder.onDestroy()
        }
        // Pending board restores posted by showOrHideBoard are not removed here.
        mHandler.removeCallbacks(panelVisibleChangeRunnable)
    }

    /**
     * Returns false only while the bottom bar is showing. In every other case, including no
     * visible panel, it calls closeFeature(true) and returns true.
     */
    fun backPressed(): Boolean {
        val fragment = showingFragment()
        var boo = true
        if (fragment !is PreviewBottomFragmentV2) {
            closeFeature(true)
        } else {
            boo = false
        }
        return boo
    }

    /**
     * Always updates the model; the bottom fragment is updated only once initBottom has run.
     */
    fun updateTalneNorConstraints(
        width: Int,
        height: Int,
        duration: Long,
        changeRenderSize: Boolean
    ) {
        previewModel.updateTalneNorConstraints(width, height, duration, changeRenderSize)
        if (::bottomFragment.isInitialized) {
            bottomFragment.updateTalneNorConstraints(width, height, duration)
        }
    }

    fun onConfirmPreview(isVideo: Boolean) {
        // For video, the recorded parts are cleared and listeners are told through the
        // "EVENT_RECORD_CLEAN" bus event.
        if (isVideo) {
            mPresenter.recorder.clearAllFrags()
            LiveDataBus.getInstance().with("EVENT_RECORD_CLEAN", Boolean::class.java).value = true
        }
    }

    fun exitRecord() {
        hasRecord = false
        tvRecordTime?.visibility = View.GONE
        showFeature(false)
    }

    fun updatePickFull(isFull: Boolean) {
        if (::bottomFragment.isInitialized) {
            bottomFragment.updatePickFull(isFull)
        }
    }

    /**
     * Only an EffectFragment or StickerListFragment is closed here; otherwise the host decides,
     * and the activity finishes only when onHandleBack returns true.
     */
    fun onBackPressed() {
        val fragment = showingFragment()
        if (fragment is EffectFragment || fragment is StickerListFragment) {
            closeFeature(true)
        } else {
            if (previewLifecycle?.onHandleBack() == true) {
                finish()
            }
        }
    }

    fun finish() {
        activity?.finish()
    }

    /**
     * Lazy, so postDelayed in closeFeature and removeCallbacks in onDestroy use the same Runnable
     * instance.
     */
    private val panelVisibleChangeRunnable by lazy {
        Runnable {
            previewLifecycle?.onBottomPanelVisible(false, hasRecord)
        }
    }

    /**
     * Runs the merge on the thread pool and posts the result back to the main handler. Work is
     * redone only when the model reports changed parts or concatPath is null; otherwise the
     * previous concatPath is delivered again. Two or more parts are merged into a new file named
     * "<current millis>-v.mp4" under the "dalrivio" external files dir. A single part is passed on as
     * its own path. With no parts, onContactVideo(true) is never posted.
     */
    fun contactVideos() {
        // With no path list it returns without any host callback, not even onContactVideo(false).
        val videoPaths = mPresenter.recorder.recordedVideoPaths ?: return
        // Tells the host the merge started before the background work runs.
        previewLifecycle?.onContactVideo(false)
        LogKit.d(TAG, "start contactVideos")
        ThreadManager.getThreadPool().execute {
            if (previewModel.hasVideoChange() || concatPath == null) {
                if (videoPaths.size >= 2) {
                    concatPath = (requireContext()
                        .getExternalFilesDir("dalrivio")!!.absolutePath + File.separator
                            + System.currentTimeMillis() + "-" + "v" + ".mp4")
                    val res = VEUtils.concatVideo(videoPaths, concatPath)
                    LogKit.d(
                        TAG,
                        "contactVideos res: $res, concatVideos: ${videoPaths.size}, concatPath: ${concatPath}"
                    )
                    // A nonzero result empties concatPath and leaves the change flag set, so the
                    // next call tries the merge again.
                    if (res != 0) {
                        concatPath = ""
                    } else {
                        previewModel.setVideoPartChange(false)
                    }
                } else if (videoPaths.size > 0) {
                    // A single part is used as-is without clearing the change flag, so later calls
                    // repeat this cheap branch.
                    concatPath = videoPaths[0]
                } else {
                    LogKit.e(TAG, "concatVideos none videos" + videoPaths, null)
                    concatPath = ""
                    return@execute
                }
            }
            LogKit.e(TAG, "concatVideos finish concatPath: $concatPath", null)
            mHandler.post {
                // The end frame time is read on the main thread when the result is delivered, not
                // when the merge finished.
                val endTime = mPresenter.recorder.endFrameTime
                previewLifecycle?.onContactVideo(true)
                previewLifecycle?.onShotOrRecord(concatPath, true, endTime)
            }
        }
    }

    companion object {
        /**
         * Milliseconds, the same as the 400 ms delay closeFeature uses for the panel-hidden
         * callback.
         */
        const val ANIMATOR_DURATION = 400

        fun newInstance() = getInstance(PreviewConfig())

        /**
         * Stores the config under "PREVIEW_CONFIG", the key onViewCreated reads back.
         */
        fun getInstance(
            config: PreviewConfig
        ): PreviewFragmentV2 {
            val fragment = PreviewFragmentV2()
            val bundle = Bundle()
            bundle.putParcelable("PREVIEW_CONFIG", config)
            fragment.arguments = bundle
            return fragment
        }
    }
}

/** The recorder screen's fragment, as PreviewActivity names it. */
typealias PreviewFragment = PreviewFragmentV2
