/*
 * Hosts the video editing screen. It reads launch arguments and the activity intent, builds the
 * preview, function bar, console bar and track components around one shared NLEEditorContext, and
 * then loads media according to the launch type. onViewCreated fixes the order of these steps,
 * because the editor can only be initialised once the preview panel's surface exists. The screen
 * switches between a preview layout, which loops playback and offers music selection, and an edit
 * layout; isPreViewModel records which one is current and is read by the play-end observer, the
 * audio observer and onResume. Results from launched pages come back through onActivityResult, and
 * leaving the screen goes through closeEdit, which may save a draft first.
 */
package com.ss.ugc.android.editor.main.ui.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.helper.widget.Layer
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.bytedance.ies.nle.editor_jni.NLEError
import com.bytedance.news.common.service.manager.ServiceManager
import com.ss.android.dalrivio.VEEditorFactory
import com.ss.android.ttve.utils.UIUtils
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.SharedDataProvider
import com.ss.ugc.android.editor.base.controller.ICompileController
import com.ss.ugc.android.editor.base.controller.impl.DefaultCompileController
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.imageloder.IVideoFrameLoader
import com.ss.ugc.android.editor.base.listener.IActivityResultListener
import com.ss.ugc.android.editor.base.resource.ResourceHelper
import com.ss.ugc.android.editor.base.theme.ThemeStore
import com.ss.ugc.android.editor.bottom.IFunctionBarController
import com.ss.ugc.android.editor.components.base.ActivityResultLauncher
import com.ss.ugc.android.editor.components.base.CKServiceProvider
import com.ss.ugc.android.editor.components.base.api.IAlbumService
import com.ss.ugc.android.editor.components.base.api.IConsoleBarService
import com.ss.ugc.android.editor.components.base.api.IFullScreenDialog
import com.ss.ugc.android.editor.components.base.api.IFunctionBarService
import com.ss.ugc.android.editor.components.base.api.IPreviewService
import com.ss.ugc.android.editor.components.base.api.ISubtitleService
import com.ss.ugc.android.editor.components.base.api.ITTSService
import com.ss.ugc.android.editor.components.base.api.ITemplateService
import com.ss.ugc.android.editor.components.base.api.ITopFunctionBarService
import com.ss.ugc.android.editor.components.base.api.ITrackService
import com.ss.ugc.android.editor.components.base.console.ConsoleBarEvent
import com.ss.ugc.android.editor.components.base.console.PlayViewState
import com.ss.ugc.android.editor.components.base.console.view.IConsoleBarView
import com.ss.ugc.android.editor.components.base.data.AiMattingProgressState
import com.ss.ugc.android.editor.components.base.data.LoadingState
import com.ss.ugc.android.editor.components.base.event.CKEditorEvent
import com.ss.ugc.android.editor.components.base.model.SelectedMusicInfo
import com.ss.ugc.android.editor.components.base.topfunctionbar.TopFunctionBarController
import com.ss.ugc.android.editor.components.base.topfunctionbar.TopFunctionBarEvent
import com.ss.ugc.android.editor.components.base.topfunctionbar.view.CKDefaultTopFunctionBarView
import com.ss.ugc.android.editor.components.cover.VideoCoverActivity
import com.ss.ugc.android.editor.components.mask.VideoMaskMaterial
import com.ss.ugc.android.editor.components.music.fragment.DefaultMusicActivity
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.IDoneListener
import com.ss.ugc.android.editor.core.NLE2VEEditorHolder
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.NLESupportUtils
import com.ss.ugc.android.editor.core.api.params.EditMedia
import com.ss.ugc.android.editor.core.canRedo
import com.ss.ugc.android.editor.core.canUndo
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.event.PanelEvent
import com.ss.ugc.android.editor.core.event.SelectSlotEvent
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.getVariable
import com.ss.ugc.android.editor.core.setVariable
import com.ss.ugc.android.editor.core.settings.KVSettingsManager
import com.ss.ugc.android.editor.core.settings.SettingsKey
import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.core.utils.LiveDataBus
import com.ss.ugc.android.editor.core.utils.Toaster
import com.ss.ugc.android.editor.core.utils.clickWithTrigger
import com.ss.ugc.android.editor.main.CKEditorPlayground
import com.ss.ugc.android.editor.main.CKTrackTimeLinePaint
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.postMainState
import com.ss.ugc.android.editor.main.bottom.handler.AIFunctionHandler
import com.ss.ugc.android.editor.main.bottom.handler.AdjustFunctionHandler
import com.ss.ugc.android.editor.main.bottom.handler.AlphaFunctionHandler
import com.ss.ugc.android.editor.main.bottom.handler.AnimationFunctionHandler
import com.ss.ugc.android.editor.main.bottom.handler.AudioFunctionHandler
import com.ss.ugc.android.editor.main.bottom.handler.CanvasFunctionHandler
import com.ss.ugc.android.editor.main.bottom.handler.ChromaKeyFunctionHandler
import com.ss.ugc.android.editor.main.bottom.handler.EffectFunctionHandler
import com.ss.ugc.android.editor.main.bottom.handler.FilterFunctionHandler
import com.ss.ugc.android.editor.main.bottom.handler.SplitAudioHandler
import com.ss.ugc.android.editor.main.bottom.handler.StickerFunctionHandler
import com.ss.ugc.android.editor.main.bottom.handler.TextFunctionHandler
import com.ss.ugc.android.editor.main.bottom.handler.TransitionFunctionHandler
import com.ss.ugc.android.editor.main.bottom.handler.VideoCutFunctionHandler
import com.ss.ugc.android.editor.main.bottom.panel.aigameplay.AIMattingViewModel
import com.ss.ugc.android.editor.main.bottom.panel.chromakey.ChromaMaterial
import com.ss.ugc.android.editor.main.config.CKFunctionBarConfig
import com.ss.ugc.android.editor.main.fullscreen.CKFullScreenAnimationController
import com.ss.ugc.android.editor.main.fullscreen.CKFullScreenBottomControlBar
import com.ss.ugc.android.editor.main.fullscreen.CKFullScreenSurfaceControlBar
import com.ss.ugc.android.editor.main.previewmaterial.CkStickerMaterial
import com.ss.ugc.android.editor.main.previewmaterial.CkVideoMaterial
import com.ss.ugc.android.editor.main.widget.CustomPopWindow
import com.ss.ugc.android.editor.preview.IPreviewPanel
import com.ss.ugc.android.editor.track.TrackPanel
import com.ss.ugc.android.editor.track.TrackState
import com.ss.ugc.android.editor.track.viewmodels.CKTrackPanelViewModel
import com.ss.ugc.android.editor.track.widget.TrackConfig
import com.volcengine.ck.logkit.LogKit
import com.volcengine.ckbase.utils.SizeUtil
import com.volcengine.ckbase.widget.CKCommonDialog

import java.util.concurrent.CancellationException

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * newInstance only calls the no-argument constructor, so all input comes from arguments the caller
 * sets and from the host activity's intent.
 */
class CKEditorFragment : Fragment() {

    companion object {
        const val TAG = "CKEditorFragment"

        /**
         * Saved-state key. onSaveInstanceState writes whether the main track has slots, and
         * parseData reads it back so that handleImport does not open the import page again after
         * recreation.
         */
        const val ARG_IS_MEDIA_IMPORTED = "ARG_IS_MEDIA_IMPORTED"

        fun newInstance() = CKEditorFragment()
    }

    private lateinit var close: ImageView

    private lateinit var trackPanel: TrackPanel
    private lateinit var btComplete: Button

    /**
     * When true, the close button cancels cover selection instead of closing the editor.
     */
    private var isCoverMode = false

    /**
     * Read from "extra_media_type", default 0. For launch type 2, each path is wrapped in an
     * EditMedia whose second argument is true only when this equals 3.
     */
    private var mediaType = 0

    /**
     * Paths from "extra_video_path", used only by launch type 2; the list is empty when the extra
     * is absent.
     */
    private var videoPaths: List<String> = ArrayList()

    /**
     * Shown only in the edit layout, because changeLayout hides it while previewing.
     */
    var editView: Layer? = null

    /**
     * The music picker row and this bottom bar are shown only in the preview layout.
     */
    var bottomLay: LinearLayout? = null
    var selectMusic: LinearLayout? = null
    var musicName: TextView? = null


    private var playground: CKEditorPlayground? = null
    private var topFunctionBarController: TopFunctionBarController? = null
    private var compileController: ICompileController? = null
    var funcBarController: IFunctionBarController? = null
    private var previewPanel: IPreviewPanel? = null

    private var containsImage = false

    private var dialog: IFullScreenDialog? = null

    /**
     * Launch type from "extra_key_from_type", default 0. handleImport branches on 0, 2, 3, 4 and 5
     * and does nothing for any other value.
     */
    private var type = 0

    /**
     * Set from fragment arguments and copied into the view model only when non-empty, so an empty
     * argument leaves the view model's current value in place.
     */
    private var stickerId: String = ""
    private var stickerName: String = ""

    /**
     * Resolved from the host activity on first use, so it must not be read before the fragment is
     * attached. LazyThreadSafetyMode.NONE does no locking, so first access has to come from a
     * single thread.
     */
    internal val editorContext: NLEEditorContext by lazy(LazyThreadSafetyMode.NONE) {
        ContextProvider.get(requireActivity())
    }

    /**
     * These service handles are taken from CKServiceProvider when the fragment is constructed, and
     * any of them may be null. Each use in this class goes through a safe call, so a missing
     * service leaves its part of the screen uninitialised instead of throwing.
     */
    private var funcBarService: IFunctionBarService? = CKServiceProvider.functionBarService
    /**
     * Starts invalid. initFunctionBar sets it from init, and it is then used to look up the bar
     * controller and to destroy it in releaseEditorService.
     */
    private var funcBarServiceId = IFunctionBarService.INVALID_SERVICE_ID

    private var previewService: IPreviewService? = CKServiceProvider.previewService

    private var trackService: ITrackService? = CKServiceProvider.trackService

    private var consoleBarService: IConsoleBarService? = CKServiceProvider.consoleBarService

    /**
     * onActivityResult consults these in list order before its own request codes; the first
     * listener that returns true consumes the result.
     */
    val activityResultListeners = ArrayList<IActivityResultListener>()

    /**
     * cancelCoverAction writes this value back into the global TrackConfig.FRAME_DURATION.
     */
    private var preFrameDuration: Int = 1000

    /**
     * Passed to handlers that accept a delete callback. After an item is deleted, it presses the
     * function bar's back icon and clears the preview's slot selection, so no panel stays open for
     * the removed item.
     */
    private val functionItemDeletedHandler: (FunctionItem) -> Unit = {
        funcBarController?.functionBarView?.performBackIconClick()
        previewPanel?.unSelectedSlot()
    }

    /**
     * Runs when the sticker panel closes. Only when the editor variable
     * "need_reset_sub_track_ui_state" is true does it step the function bar back and return the
     * multi-track view to TrackState.NORMAL. Before the playground exists, it does nothing.
     */
    private var onCLoseStickerFragmentPanelListener: () -> Unit = {
        if (editorContext.getVariable("need_reset_sub_track_ui_state", false)) {
            playground?.run {
                funcBarController?.onBackPressed()
                multiTrackController?.switchSubTrackUIState(TrackState.NORMAL)
            }
        }
    }

    /**
     * Built on first use from views found in the activity, so it needs the activity layout and
     * trackPanel to be ready. The track panel and the control bar each get a 96 dp offset,
     * converted to pixels for the current screen.
     */
    internal val animationController by lazy {
        CKFullScreenAnimationController(
            requireActivity().findViewById(R.id.topBarViewId), requireActivity()
                .findViewById(R.id.control_container), trackPanel,
            requireActivity().findViewById(R.id.function_bar_container)
        ).apply {
            setTrackPanelOffset(UIUtils.dip2Px(requireActivity(), 96f))
            setControlBarOffset(UIUtils.dip2Px(requireActivity(), 96f))
        }
    }

    /**
     * Installed through NLE2VEEditorHolder when the editor is initialised. After each done edit,
     * it refreshes whether undo and redo are available and schedules a debounced draft save.
     */
    private val mDoneListener = object :IDoneListener{
        override fun onDone() {
            // LiveData.value may only be set on the main thread. Other threads use postValue,
            // which delivers the value later on the main thread.
            if (Looper.getMainLooper().thread === Thread.currentThread()) {
                consoleBarService?.consoleBar?.viewModel?.undoViewEnabled?.value =
                    editorContext.canUndo()
                consoleBarService?.consoleBar?.viewModel?.redoViewEnabled?.value =
                    editorContext.canRedo()
            } else {
                consoleBarService?.consoleBar?.viewModel?.undoViewEnabled?.postValue(
                    editorContext.canUndo()
                )
                consoleBarService?.consoleBar?.viewModel?.redoViewEnabled?.postValue(
                    editorContext.canRedo()
                )

            }
            // Runs on the calling thread whichever branch was taken; the debounce groups rapid
            // successive edits into one save.
            viewModel.saveDraftDebounce()
        }

    }

    /**
     * Both view models are scoped to the activity, so other components of the same activity share
     * these instances.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        EditorMainViewModel.get(requireActivity())
    }
    internal val aiMattingViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AIMattingViewModel.get(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments give an empty sticker id and name and a containsImage of false.
        stickerId = arguments?.getString("stickerId") ?: ""
        stickerName = arguments?.getString("stickerName") ?: ""
        containsImage = arguments?.getBoolean("containsImage") ?: false
        if (stickerId.isNotEmpty()) {
            viewModel.stickerId = stickerId
        }
        if (stickerName.isNotEmpty()) {
            viewModel.stickerName = stickerName
        }
        // The order matters. initView sets trackPanel and close; parseData sets type and
        // isMediaImported, which handleImport reads; and setupComponents creates the preview panel
        // whose surface initEditor and initPreviewPanel need.
        initData()
        initView(view)
        parseData(requireActivity().intent, savedInstanceState)
        setupComponents()
        handleImport()
        initVideoFrameLoader()

        // A pending music path held in ResourceHelper is posted to the "key_add_audio" bus and
        // then cleared, so it is added only once even if the view is created again.
        if (ResourceHelper.Default_APPEND_MUSIC_FILE_PATH.isNotEmpty()) {
            LiveDataBus.getInstance().with("key_add_audio",SelectedMusicInfo::class.java)
                .postValue(
                    SelectedMusicInfo(
                        ResourceHelper.Default_APPEND_MUSIC_FILE_TITLE.ifEmpty { "" },
                        ResourceHelper.Default_APPEND_MUSIC_FILE_PATH,
                    )
                )
            ResourceHelper.Default_APPEND_MUSIC_FILE_PATH = ""
            ResourceHelper.Default_APPEND_MUSIC_FILE_TITLE = ""
        }

        // A "CKEditorActivityNext" bus event starts compilation, the same as the next button.
        LiveDataBus.getInstance().with("CKEditorActivityNext", Boolean::class.java)
            .observe(viewLifecycleOwner) {
                handleCompileClick()
            }
        // Every added audio updates the title. While previewing, it also reapplies the preview
        // layout, which restarts playback from 0.
        LiveDataBus.getInstance().with("key_add_audio", SelectedMusicInfo::class.java)
            .observe(viewLifecycleOwner) {
                changeMusicTitle(it.title)
                if (isPreViewModel) {
                    changeLayout(true)
                }
            }



        // These lookups come after the observers above are registered. Because changeMusicTitle
        // and changeLayout wait 100 ms before touching these views, updates requested earlier
        // still find them set.
        selectMusic = view.findViewById(R.id.selectMusic)
        bottomLay = view.findViewById(R.id.bottomLay)
        editView = view.findViewById(R.id.editView)
        musicName = view.findViewById(R.id.musicName)

        // Opens the music picker. The chosen music is expected back on the "key_add_audio" bus,
        // which the observer above handles.
        selectMusic?.clickWithTrigger {
            startActivity(
                Intent(
                    requireActivity(),
                    DefaultMusicActivity::class.java
                )
            )
        }
        // The left button switches to the edit layout, and the next button compiles.
        view.findViewById<View>(R.id.leftBtn)?.clickWithTrigger {
            changeLayout(false)
        }
        view.findViewById<View>(R.id.nextBtn)?.clickWithTrigger {
            handleCompileClick()
        }

        // While previewing, reaching the end starts playback again, so the preview loops. In the
        // edit layout, playback stops at the end.
        editorContext.player.getVideoPlayEndEvent().observe(viewLifecycleOwner, Observer {
            if (isPreViewModel) {
                editorContext.player.play()
            }
        })
        // The screen always opens in the preview layout.
        changeLayout(true)
        // Music passed in the arguments is shown right away and also posted to the add-audio bus,
        // which triggers the observer above once more.
        arguments?.apply {
            getParcelable<SelectedMusicInfo>("selectMusicInfo")?.let { music ->
                changeMusicTitle(music.title)
                LiveDataBus.getInstance()
                    .with("key_add_audio", SelectedMusicInfo::class.java)
                    .postValue(music)
            }
        }
    }

    /**
     * Sets the label on the main thread 100 ms later. An empty title shows a fixed fallback label
     * instead.
     */
    private fun changeMusicTitle(title: String) {
        MainScope().launch {
            delay(100)
            musicName?.setText(title.ifEmpty { "已选择音乐" })
        }
    }

    /**
     * True while the preview layout is shown. It is updated inside changeLayout's delayed
     * coroutine, so it changes 100 ms after the call.
     */
    var isPreViewModel = true
    /**
     * Preview shows the music picker and bottom bar, hides the edit view and plays from 0. Edit is
     * the reverse, with the player paused at 0. Everything runs 100 ms later on the main thread,
     * and the console bar's play state is set to match.
     */
    private fun changeLayout(isPreView: Boolean) {
        MainScope().launch {
            delay(100)
            isPreViewModel = isPreView
            editView?.apply { setVisible(this, !isPreView) }
            if (isPreView) {
                editorContext.player.seekToPosition(0)
                editorContext.player.play()
                consoleBarService?.consoleBar?.viewModel?.playViewState?.value =
                    PlayViewState.PLAY
            } else {
                // Seeks to 1, pauses, seeks back to 0 and prepares, leaving the player stopped at
                // the start and ready to play.
                editorContext.player.seekToPosition(1)
                editorContext.player.pause()
                editorContext.player.seekToPosition(0)
                editorContext.player.prepare()
                consoleBarService?.consoleBar?.viewModel?.playViewState?.value =
                    PlayViewState.PAUSE
            }
            // Redraws the preview surface and installs the first-frame listener again after the
            // player state changes.
            previewPanel?.preViewSurface?.invalidate()
            trackFirstFrame()
            selectMusic?.apply { setVisible(this, isPreView) }
            bottomLay?.apply { setVisible(this, isPreView) }
        }

    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden views take no layout space.
     */
    fun setVisible(view: View, isShow: Boolean) {
        view.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Sets the lateinit views that later code depends on; it must run before anything reads
     * trackPanel, btComplete or close.
     */
    private fun initView(view: View) {
        this.trackPanel = view.findViewById(R.id.trackPanel)
        this.btComplete = view.findViewById(R.id.bt_complete)
        this.close = view.findViewById(R.id.close)
        ThemeStore.setCommonBackgroundRes(btComplete)
        // In cover mode, close only leaves cover selection. Otherwise it goes through closeEdit,
        // which may save a draft before the activity finishes.
        requireView().findViewById<View>(R.id.close).setOnClickListener {
            if (isCoverMode) {
                cancelCoverAction()
            } else {
                closeEdit()
            }
        }


        val btnDump = requireView().findViewById<View>(R.id.btnDump)
        initBtnDump(btnDump, editorContext)

        // A close icon of 0 in the global UI config means no override, so the layout's own icon
        // stays.
        if (ThemeStore.getGlobalUIConfig().closeIconRes != 0) {
            close.setImageResource(ThemeStore.getGlobalUIConfig().closeIconRes)
        }

    }

    /**
     * Only writes the view and the context to the log.
     */
    private fun initBtnDump(it: View, editorContext: NLEEditorContext) {
        LogKit.d(TAG, "$it $editorContext")
    }


    /**
     * Without an intent, nothing is read, so type stays 0 and handleImport opens the import page.
     */
    private fun parseData(intent: Intent?, savedInstanceState: Bundle?) {
        if (intent == null) {
            DLog.e("intent is null check it ")
            return
        }
        type = intent.getIntExtra("extra_key_from_type", 0)

        mediaType = intent.getIntExtra("extra_media_type", 0)
        videoPaths = intent.getStringArrayListExtra("extra_video_path") ?: listOf()
        // May be null. initDraftEditor checks for null or empty before restoring.
        viewModel.draftId = intent.getStringExtra("extra_draft_uuid")
        // savedInstanceState is null on a first launch, so this is false; it is true only after a
        // recreation where the main track had slots.
        isMediaImported = savedInstanceState?.getBoolean(ARG_IS_MEDIA_IMPORTED, false) ?: false

    }

    private var isMediaImported = false

    /**
     * Stores only whether the main track has any slot, for example true after one clip was
     * imported. The editor contents themselves are not put in this bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val mainTrackSlot = viewModel.nleEditorContext.mainTrack.slots
        if (mainTrackSlot.isNotEmpty()) {
            outState.putBoolean(ARG_IS_MEDIA_IMPORTED, true)
        } else {
            outState.putBoolean(ARG_IS_MEDIA_IMPORTED, false)
        }

    }


    /**
     * Creates the compile controller bound to the shared editor context.
     */
    private fun initData() {
        compileController = DefaultCompileController(editorContext)
    }


    /**
     * Preview comes first so its surface exists before any editor init. The playground is created
     * after the function bar, console bar and track are set up, and initAiMatting runs last
     * because it hooks into the playground.
     */
    private fun setupComponents() {
        initPreview()
        initFunctionBar()
        initConsoleBar()
        initTrack()
        playground = CKEditorPlayground(requireActivity()).apply { init() }
        initAiMatting()
    }


    /**
     * When a slot's resource is replaced, any matting running on that slot is cancelled. The state
     * observer below drives the progress popup.
     */
    private fun initAiMatting() {
        playground?.onSlotResourceReplace = {
            aiMattingViewModel.cancelAIMattingIfNeed(it)
        }
        aiMattingViewModel.aiMattingStateLiveData.observe(
            viewLifecycleOwner,
        ) {
            when (it) {
                is AiMattingProgressState -> {
                    // Progress is a fraction turned into a whole percent. For example, 0.375 × 100
                    // = 37.5, and toInt truncates this to "37%".
                    tvAiMattingProgress?.text =
                        getString(
                            R.string.ck_effect_in_progress,
                            "${(it.slotMattingProgress * 100).toInt()}%"
                        )
                }

                is LoadingState.Failed -> {
                    // A cancelled matting closes the popup without a toast; any other failure also
                    // shows a toast.
                    if (it.exception !is CancellationException) {
                        Toaster.show(R.string.ck_matting_failed)
                    }
                    aiMattingProgressPopWindow?.dissmiss()
                }

                LoadingState.Loading -> {
                    showAiMattingProgressIfNeed()
                }

                is LoadingState.Success<*> -> {
                    aiMattingProgressPopWindow?.dissmiss()
                }
            }
        }
    }

    private var tvAiMattingProgress: TextView? = null
    private var aiMattingProgressPopWindow: CustomPopWindow? = null

    /**
     * Loading can be reported more than once, so an already visible popup is kept instead of being
     * stacked.
     */
    private fun showAiMattingProgressIfNeed() {
        if (aiMattingProgressPopWindow?.isShowing == true) {
            DLog.i(TAG, "aiMattingProgressPopWindow is already showing!")
        } else {
            showAiMattingProgressPopWindow()
        }
    }

    /**
     * Builds a popup 32 dp tall with 12 dp horizontal and 7 dp vertical padding. Its cancel button
     * asks for confirmation, and the confirm listener receives this fragment.
     */
    private fun showAiMattingProgressPopWindow() {
        val contentView = LayoutInflater.from(requireContext())
            .inflate(R.layout.pop_ai_matting_progress, null).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    SizeUtil.dp2px(32f)
                )
                val paddingHor = SizeUtil.dp2px(12f)
                val paddingVer = SizeUtil.dp2px(7f)
                setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
                findViewById<View>(R.id.btnCancel).setOnClickListener {
                    CKCommonDialog.Builder(requireContext())
                        .setContent(R.string.ck_whether_stop_keying)
                        .setCancelText(getString(R.string.ck_cancel))
                        .setConfirmText(getString(R.string.ck_confirm))
                        .setConfirmListener(ShowAiMattingProgressConfirmListener(this@CKEditorFragment))
                        .show()
                }
                // Kept so that progress updates can change the label of the popup that is
                // currently shown.
                tvAiMattingProgress = findViewById(R.id.tvProgress)
            }

        // Any earlier popup is dismissed before the field is replaced, so none is left on screen
        // without a reference.
        aiMattingProgressPopWindow?.dissmiss()
        aiMattingProgressPopWindow = CustomPopWindow.PopupWindowBuilder(requireContext())
            .setView(contentView)
            .setFocusable(false)
            .setOutsideTouchable(false)
            .create()
        // Anchored below the preview, shifted 16 dp right and 44 dp up, so it sits over the bottom
        // edge of the preview.
        aiMattingProgressPopWindow?.showAsDropDown(
            requireActivity().findViewById(R.id.fr_preview),
            SizeUtil.dp2px(16f),
            -SizeUtil.dp2px(44f)
        )
    }

    /**
     * Initialises the function bar service with the SDK's config, or CKFunctionBarConfig when the
     * SDK gives none, and keeps the returned id. The handlers are then added to the controller in
     * the order shown.
     */
    private fun initFunctionBar() {
        funcBarService?.run {
            funcBarServiceId =
                this.init(
                    requireActivity(), EditorSDK.instance.functionBarConfig()
                        ?: CKFunctionBarConfig(), R.id.function_bar_container,
                    R.id.function_panel_container
                )
        }
        funcBarController = funcBarService?.getFuncBarController(funcBarServiceId)?.apply {
            addFunctionHandler(
                VideoCutFunctionHandler(requireActivity(), R.id.function_panel_container)
                    .apply {
                        setFunctionItemDeleted(functionItemDeletedHandler)
                    })
            addFunctionHandler(
                AudioFunctionHandler(requireActivity(), R.id.function_panel_container)
                    .apply {
                        setFunctionItemDeleted(functionItemDeletedHandler)
                    })
            addFunctionHandler(
                AnimationFunctionHandler(
                    requireActivity(),
                    R.id.function_panel_container
                )
            )
            addFunctionHandler(
                FilterFunctionHandler(requireActivity(), R.id.function_panel_container)
                    .apply {
                        setFunctionItemDeleted(functionItemDeletedHandler)
                    })

            addFunctionHandler(
                StickerFunctionHandler(
                    requireActivity(),
                    R.id.function_panel_container
                ).apply {
                    setFunctionItemDeleted(functionItemDeletedHandler)
                    setOnCloseCallback(onCLoseStickerFragmentPanelListener)
                })

            addFunctionHandler(
                EffectFunctionHandler(
                    requireActivity(),
                    R.id.function_panel_container
                ).apply {
                    setFunctionItemDeleted(functionItemDeletedHandler)
                }
            )

            addFunctionHandler(
                AIFunctionHandler(
                    requireActivity(),
                    R.id.function_panel_container
                ).apply {
                    setFunctionItemDeleted(functionItemDeletedHandler)
                })

            addFunctionHandler(
                CanvasFunctionHandler(
                    requireActivity(),
                    R.id.function_panel_container
                )
            )
            addFunctionHandler(
                ChromaKeyFunctionHandler(requireActivity(), R.id.function_panel_container)
            )
            addFunctionHandler(
                AlphaFunctionHandler(
                    requireActivity(),
                    R.id.function_panel_container
                )
            )
            addFunctionHandler(
                AdjustFunctionHandler(requireActivity(), R.id.function_panel_container)
                    .apply { setFunctionItemDeleted(functionItemDeletedHandler) }
            )
            addFunctionHandler(
                TextFunctionHandler(requireActivity(), R.id.function_panel_container)
                    .apply {
                        setFunctionItemDeleted(functionItemDeletedHandler)
                    })
            addFunctionHandler(TransitionFunctionHandler(requireActivity(), R.id.function_panel_container))

            // The TTS, subtitle and game-play services add their own handlers only when they are
            // present.
            ServiceManager.getService(ITTSService::class.java)
                ?.addFunctionHandler(requireActivity(), this)
            ServiceManager.getService(ISubtitleService::class.java)
                ?.addFunctionHandler(requireActivity(), this)

           CKServiceProvider.gamePlayService?.addFunctionHandler(requireActivity(), this)
            // SplitAudioHandler also receives the bar controller itself.
            addFunctionHandler(
                SplitAudioHandler(
                    this,
                    requireActivity(), R.id.function_panel_container
                )
            )
            // Showing is skipped while the activity is finishing.
            if (!requireActivity().isFinishing) {
                this.show()
            }
        }
    }

    /**
     * Looks the panel up again into a local variable; this is the same view as the trackPanel
     * field.
     */
    private fun initTrack() {
        val trackPanel: TrackPanel = requireView().findViewById(R.id.trackPanel)
        trackPanel.apply {
            setTimeLinePainter(CKTrackTimeLinePaint())
            setPlayHeadWidth(SizeUtil.dp2px(2F), 0F)
            // Tapping the empty audio track acts like pressing the function bar's "audio" item.
            setOnClickNullAudioTrack {
                funcBarService?.getFuncBarController(funcBarServiceId)?.functionBarView?.performItemClick(
                    "audio"
                )
            }
            // The media picker is started with request code 3001, and onActivityResult passes that
            // result to the playground's processAddVideoResult.
            setOnClickAddMedia {
                postMainState(6)
                ActivityResultLauncher.startAddMedia(requireActivity(), 3001)
            }
            setOnClickCover { VideoCoverActivity.start(requireActivity(), editorContext) }
            setTextLineColor(Color.parseColor("#fe2c54"))
            setMusicLineColor(Color.parseColor("#E9BA15"))
            setStickerLineColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_sticker_track_bg
                )
            )
        }
        // The track view model is scoped to the activity, and the track service gets the same
        // instance.
        val trackPanelViewModel =
            ViewModelProvider(requireActivity()).get(CKTrackPanelViewModel::class.java)
        trackService?.init(requireActivity(), trackPanel, trackPanelViewModel)
    }

    /**
     * The control_container view must implement IConsoleBarView, or the cast throws. Events are
     * observed with the activity's lifecycle, not the view's.
     */
    private fun initConsoleBar() {
        consoleBarService?.init(
            requireActivity(),
            requireView().findViewById<View>(R.id.control_container) as IConsoleBarView
        )
        consoleBarService?.consoleBar?.viewModel?.consoleBarEvent?.observe(requireActivity()) {
            when (it) {
                ConsoleBarEvent.UNDO -> {
                    // After an undo, if the current slot has a non-empty "has_reversed" extra, the
                    // volume cut item is enabled again.
                    if (!TextUtils.isEmpty(
                            NLESupportUtils.getSlotExtra(
                                editorContext,
                                "has_reversed"
                            )
                        )
                    ) {
                        funcBarController?.functionManager?.enableFuncItem("type_cut_volume")
                    }
                }
                ConsoleBarEvent.FULL_SCREEN -> {
                    // Full screen needs the preview surface; without it, the event is only logged.
                    val view: SurfaceView? = previewPanel?.preViewSurface
                    if (view == null) {
                        DLog.w(TAG, "previewPanel or surfaceView is invalid")
                        return@observe
                    }
                    // Builds a dialog with custom bottom and surface control bars. The result is
                    // null when no full-screen service is available, in which case nothing is
                    // shown.
                    dialog = CKServiceProvider.fullScreenPreviewService?.getDialogWithCustomControlBar(
                        requireActivity(),
                        view,
                        editorContext,
                        CKFullScreenBottomControlBar(requireActivity()),
                        CKFullScreenSurfaceControlBar(requireActivity()),
                        null, null
                    )
                        ?.apply {
                            setBackgroundColor(
                                ContextCompat.getColor(
                                    requireActivity(),
                                    R.color.black
                                )
                            )
                            setBottomMargin(SizeUtil.dp2px(15F))
                            setAnimationListener(CKEditorFullScreenAnimationListener(this@CKEditorFragment))
                        }
                    dialog?.show()
                }
                // Play and pause drive the player and mirror the new state into the view model, so
                // the play button matches.
                ConsoleBarEvent.PLAY -> {
                    editorContext.player.play()
                    consoleBarService?.consoleBar?.viewModel?.playViewState?.value =
                        PlayViewState.PLAY
                }
                ConsoleBarEvent.PAUSE -> {
                    editorContext.player.pause()
                    consoleBarService?.consoleBar?.viewModel?.playViewState?.value =
                        PlayViewState.PAUSE
                }
                // The selected clip's present state becomes a keyframe at the playhead, one undo point.
                ConsoleBarEvent.KEY_FRAME -> {
                    editorContext.keyframeEditor.addOrUpdateKeyframe()
                    editorContext.nleEditor.commitDone()
                }
                else -> {
                    // Any other event is only logged.
                    DLog.d("receive consoleBar event $it")
                }
            }
        }

    }

    /**
     * Initialises the preview with the NLE editor, registers four material renderers under fixed
     * keys, and shows the panel in fr_preview.
     */
    private fun initPreview() {
        previewService?.init(requireActivity(), editorContext.getNLEEditor())
        previewPanel = previewService?.previewPanel?.apply {
            registerMaterial("material_video", CkVideoMaterial())
            registerMaterial("material_sticker", CkStickerMaterial())
            registerMaterial("material_mask", VideoMaskMaterial())
            registerMaterial("material_chroma", ChromaMaterial())
            show(R.id.fr_preview)
        }


        // The top bar is created after the preview panel, because it is added with fr_preview as
        // one of its container ids.
        topFunctionBarController = initTopFunctionBar(requireActivity())
        previewPanel?.curMaterialPositionLiveData?.observe(
            viewLifecycleOwner,
        ) {
            topFunctionBarController?.run {
                getView<TextView>(R.id.topBarPositionViewId)
            }
        }
    }

    /**
     * Adds the top bar view through its service when one is registered, then looks up topBarViewId
     * in the activity. The cast throws if that view is missing or is not a
     * CKDefaultTopFunctionBarView.
     */
    private fun initTopFunctionBar(activity: FragmentActivity): TopFunctionBarController {
        ServiceManager.getService(ITopFunctionBarService::class.java)
            ?.addTopFunctionBarView(
                this.requireView(),
                R.id.ck_top_function_container, R.id.fr_preview
            )
        val topFunctionBarView =
            activity.findViewById<View>(com.ss.ugc.android.editor.components.R.id.topBarViewId)
        val topFunctionBar = TopFunctionBarController(
            activity,
            topFunctionBarView as CKDefaultTopFunctionBarView,
            containsImage
        )
        topFunctionBar.apply {
            viewModel.run {
                // Observed with the activity's lifecycle, so the observer stays for as long as the
                // activity lives.
                topFunctionBarEvent.observe(activity) {
                    when (it) {
                        TopFunctionBarEvent.ENABLE_RESOLUTION -> {
                            // Shows the resolution popup, anchored at the top bar's complete
                            // button.
                            viewModel.showResolutionPopupWindow(
                                activity,
                                topFunctionBar,
                                activity.findViewById(com.ss.ugc.android.editor.components.R.id.topBarCompleteViewId)
                            )
                        }
                        TopFunctionBarEvent.DISABLE_RESOLUTION -> {
                            val topFunctionBarView: CKDefaultTopFunctionBarView? =
                                activity.findViewById(com.ss.ugc.android.editor.components.R.id.topBarViewId)
                            // Forwards the disable event to the bar view so it can update its
                            // resolution control.
                            topFunctionBarView?.onResolutionViewStateChanged(it)
                        }
                        TopFunctionBarEvent.CLOSE -> {
                            closeEdit()
                        }
                        TopFunctionBarEvent.ACTION_EXPORT -> {
                            // With images, export compiles directly. Otherwise, it drops the
                            // selection and returns to the preview layout.
                            if (containsImage) {
                                handleCompileClick()
                            } else {
                                postMainState(7)
                                changeLayout(true)
                            }
                        }
                        TopFunctionBarEvent.ACTION_ENTER_TEMPLATE_SETTING -> {
                            // 进入模板设置页
                            val templateService = CKServiceProvider.templateService
                            // Without a template service, this falls back to compiling.
                            if (templateService == null) {
                                handleCompileClick()
                            } else {
                                templateService.boostTemplateSettingFragment(
                                    requireActivity(),
                                    topFunctionBar
                                )
                            }
                        }
                        TopFunctionBarEvent.ACTION_EXIT_TEMPLATE_SETTING -> {
                            // 退出模板设置页
                            topFunctionBar.switchIconTopBar(true)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        return topFunctionBar
    }

    /**
     * Branches on the launch type. Type 0 opens the import page unless saved state shows media was
     * already imported, and its result arrives in onActivityResult. Type 2 builds media from
     * intent paths, type 3 parses album data, type 4 restores a draft, and type 5 restores a
     * template.
     */
    private fun handleImport() {
        if (type == 0) {
            if (isMediaImported) {
                return
            }
            ActivityResultLauncher.startImportMedia(requireActivity())
        } else if (type == 2) {
            val list: MutableList<EditMedia> = ArrayList()
            videoPaths.forEach { itemData ->
                list.add(EditMedia(itemData, mediaType == 3))
            }
            // Initialises the editor with the paths in order, then tells the playground that the
            // play time changed.
            initEditor(list)
            playground?.notifyPlayTimeChanged()
        } else if (type == 3) {
            // The let block returns Unit when parsing returned media, so the != null check is true
            // exactly then. A missing album service or a null parse result gives false, and the
            // activity finishes.
            val albumSelectedSuccess =
                ServiceManager.getService(IAlbumService::class.java)
                    ?.parseIntentData(requireActivity(), requireActivity().intent, null)
                    ?.let {
                        DLog.d(TAG, "jump with media $it")
                        initEditor(it)
                        playground?.notifyPlayTimeChanged()
                    } != null
            if (!albumSelectedSuccess) {
                requireActivity().finish()
            }
        } else if (type == 4) {
            initDraftEditor()
        } else if (type == 5) {
            initPreviewPanel()
            // For type 5, the preview is initialised first; a missing template service or a
            // missing URI then returns without any message.
            val templateService = CKServiceProvider.templateService ?: return
            try {
                val intentUri =
                    requireActivity().intent.getParcelableExtra<Uri>("extra_key_nle_data") ?: return

                // use closes the reader after reading. A null stream gives null JSON, and both
                // null and empty JSON are treated as FAILED.
                val inputStream = requireContext().contentResolver.openInputStream(intentUri)
                val nleModelJson = inputStream?.bufferedReader()?.use { it.readText() }

                val e = if (nleModelJson.isNullOrEmpty()) {
                    NLEError.FAILED
                } else {
                    templateService.restoreTemplate(
                        requireActivity(),
                        nleModelJson
                    )
                }
                // NLEError values are compared through their swig values. On failure, the error
                // and the JSON are logged and the player is left unprepared.
                if (e.swigValue() != NLEError.SUCCESS.swigValue()) {
                    DLog.e(
                        "TemplateDraft",
                        "restoreDraft: error: $e , nleModelJson:$nleModelJson"
                    )
                    return
                }

                // The player is prepared and moved to the start only after a successful restore.
                editorContext.player.prepare()
                editorContext.player.seek(0)

                playground?.notifyPlayTimeChanged()

                DLog.d("TemplateDraft", "restoreDraft  ${editorContext.getNLEModel().tracks.size}")

            } catch (e: Exception) {
                // Any exception during reading or restoring is logged and otherwise ignored.
                LogKit.e("TemplateDraft", "", e)
            }
        }
    }

    /**
     * Initialises the editor with no media, then restores the draft asynchronously in the view
     * model's scope.
     */
    private fun initDraftEditor() {
        initPreviewPanel()
        // A null or empty draft id shows the recovery-failed toast, and nothing is restored.
        if (viewModel.draftId.isNullOrEmpty()) {
            Toaster.show(R.string.ck_tips_draft_recover_failed)
            return
        }
        viewModel.viewModelScope.launch {
            try {
                // The !! relies on the check above. A null draftController leaves data null, which
                // is treated as a failure.
                val data = viewModel.draftController?.restoreDraftSafe(viewModel.draftId!!)
                LogKit.d(
                    TAG, "initDraftEditor: ${editorContext.getNLEModel()}"
                )
                // The sticker id and name are copied even when the restore reports an error.
                data?.stickerId?.let { viewModel.stickerId = it }
                data?.stickerName?.let { viewModel.stickerName = it }
                if (data?.error == NLEError.SUCCESS) {
                    editorContext.player.prepare()
                    editorContext.player.seek(0)

                    playground?.notifyPlayTimeChanged()
                } else {
                    Toaster.show(R.string.ck_tips_draft_recover_failed)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Like initEditor, but with no media and no seek. It does nothing when the preview has no
     * surface.
     */
    private fun initPreviewPanel() {
        this.previewPanel?.preViewSurface?.let {
            this.editorContext.init( requireContext().filesDir.absolutePath, it)
            editorContext.nleSession.mediaRuntimeApi.setBackgroundColor(ContextCompat.getColor(
                requireActivity(), R.color.global_bg
            ))
            NLE2VEEditorHolder.setDoneListener(
                mDoneListener
            )
            // Lets the editor context follow this fragment's lifecycle.
            lifecycle.addObserver(editorContext)
            trackFirstFrame()
        }
    }

    /**
     * Initialises the editor on the preview surface, using the app's files directory. Given media
     * builds the main track and prepares the player, the seek to 0 is skipped for drafts, and then
     * the done listener and lifecycle observer are installed.
     */
    private fun initEditor(select: List<EditMedia>?, isFromDraft: Boolean = false) {

        this.previewPanel?.preViewSurface?.let {
            this.editorContext.init( requireContext().filesDir.absolutePath, it)
            this.editorContext.nleSession.mediaRuntimeApi.setBackgroundColor(ContextCompat.getColor(
                requireActivity(), R.color.global_bg
            ))
            // A null list skips building the main track and preparing the player.
            select?.let { select0 ->
                editorContext.editor.initMainTrack(select0)
                editorContext.player.prepare()
            }
            if (!isFromDraft) {
                editorContext.player.seek(0)
            }
            NLE2VEEditorHolder.setDoneListener(mDoneListener
            )
            lifecycle.addObserver(editorContext)
            trackFirstFrame()
        }
        // Runs even when the preview has no surface, so a draft save is scheduled on every call.
        viewModel.saveDraftDebounce()
    }

    /**
     * Replaces the player's first-frame listener, so each time the first frame renders, one editor
     * first-frame event is reported.
     */
    private fun trackFirstFrame() {
        editorContext.nleSession.playerApi.setFirstFrameListener {
            CKEditorEvent.editorFirstFrame()
        }
    }

    /**
     * Frame requests are passed to the VE editor's decodeVideoFrame. Each decoded frame goes to cb
     * with its timestamp in microseconds, its size and its pixels; a null cb means decoded frames
     * are dropped.
     */
    private fun initVideoFrameLoader() {
        SharedDataProvider.get(requireActivity()).setVideoFrameLoader(object : IVideoFrameLoader {
            override fun decodeFrame(
                uuid: String?, timestamp: Long,
                width: Int, height: Int, cb: IVideoFrameLoader.FrameCB?
            ) {
                VEEditorFactory.getInstance().videoEditor.decodeVideoFrame(
                    uuid, timestamp,
                    width, height
                ) { videoFrame ->
                    cb?.onFrame(
                        videoFrame.timestampUs,
                        videoFrame.width,
                        videoFrame.height,
                        videoFrame.pixel
                    )
                }

            }

        })
    }


    /**
     * Clears the selected cover track and slot, sends an empty slot-selection event, and sends a
     * close event for the cover panel.
     */
    private fun cancelCoverAction() {
        editorContext.setVariable("selected_video_cover_track", null)
        editorContext.setVariable("selected_video_cover_track_slot", null)
        editorContext.setVariable("slot_select_change_event", SelectSlotEvent(null, true))
        editorContext.setVariable(
            "panel_operation_event",
            PanelEvent(PanelEvent.Panel.COVER, PanelEvent.State.CLOSE),
            true
        )
        TrackConfig.FRAME_DURATION = preFrameDuration // restore track's frame duration
    }

    private fun afterCloseEdit() {
        requireActivity().finish()
    }

    /**
     * With the draft box on, which is the default, the draft is saved right away with a 0 delay,
     * and the activity finishes in the callback. A null or empty result shows a failure toast but
     * still finishes.
     */
    private fun closeEdit() {
        if (KVSettingsManager.get(SettingsKey.ENABLE_DRAFT_BOX, true)) {
            viewModel.saveDraftDebounce(0L) {
                if (it.isNullOrEmpty()) {
                    Toaster.show(R.string.ck_draft_save_failed)
                }
                // The save callback can arrive after the fragment is detached; in that case
                // requireActivity would throw, so finishing is skipped.
                if (activity != null) {
                    afterCloseEdit()
                }
            }

        } else {
            afterCloseEdit()
        }
    }

    /**
     * Compilation is handed to the view model together with the editor context and the preview
     * panel.
     */
    private fun handleCompileClick() {
        DLog.d(TAG, "Handling Compile CLick")
        viewModel.compileVideo(requireActivity(), editorContext, previewPanel)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result that arrives while the fragment is detached is only logged.
        if (host == null) {
            DLog.e("CKeditorFragment is not attached, onActivityResult:$resultCode  $resultCode ")
            return
        }
        // These flags are set before any listener runs, so listeners see them too.
        editorContext.setVariable("activity_result_flag", true)
        editorContext.setVariable("is_showing_album_page", false)

        // The first listener that returns true ends handling, and the request codes below are then
        // skipped.
        activityResultListeners.forEach {
            if (it.handleActivityResult(requestCode, resultCode, data)) return
        }

        when (requestCode) {
            // Result of the first import, handled by handleFirstImport.
            3000 -> {
                handleFirstImport(data)
            }
            // Media added from the track's add button, which was started with 3001 in initTrack.
            3001 -> {
                playground?.let {
                    it.processAddVideoResult(ActivityResultLauncher.parseIntentData(requireActivity(), data))
                }
            }
            // 3002, 3004 and 3008 are passed to the playground's picture-in-picture, video crop
            // and slot replacement handlers; crop needs non-null data.
            3002 -> {
                playground?.let {
                    it.processPipVideoResult(ActivityResultLauncher.parseIntentData(requireActivity(), data))
                }
            }
            3004 -> {
                data?.let {
                    CKServiceProvider.videoCropService?.processCropResult(
                            requireActivity(),
                            it
                        )
                }
            }
            3008 -> {
                playground?.let {
                    it.progressReplaceSlotResult(ActivityResultLauncher.parseIntentData(requireActivity(), data))
                }
            }
            // Adds the playground's NLE listener back as a consumer of the editor. In template
            // mode, it then updates the template cover from the model's cover snapshot file, if
            // one exists.
            3011 -> {
                playground?.nleListener?.let { editorContext.getNLEEditor().addConsumer(it)}
                if (KVSettingsManager.get(
                        SettingsKey.ENABLE_TEMPLATE_MODE,
                        false
                    )
                ) {
                    ServiceManager.getService(ITemplateService::class.java)?.let { service ->
                        editorContext.getNLEModel().cover?.snapshot?.let {
                            service.updateCover(
                                activity as FragmentActivity,
                                it.resourceFile
                            )
                        }
                    }
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An empty media list finishes the activity, because there is nothing to edit; otherwise the
     * editor is built from the list.
     */
    private fun handleFirstImport(data: Intent?) {
        val editMedia: List<EditMedia> =
            ActivityResultLauncher.parseIntentData(requireActivity(), data)
        if (editMedia.isNotEmpty()) {
            initEditor(editMedia)
            playground?.notifyPlayTimeChanged()
        } else {
            requireActivity().finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback is tied to this fragment's lifecycle, so the dispatcher removes it when the
        // fragment is destroyed.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back is handled in order: an open function panel first (a selected transition
                // is then dropped), then an open template setting (which is saved, and the editor
                // stays), and only then closing the editor.
                if (funcBarController?.onBackPressed() == true) {
                    // A panel that consumed back only posts a main state, and the editor stays
                    // open.
                    postMainState(2)
                    return
                }
                // 返回时保存最终设置结果
                ServiceManager.getService(ITemplateService::class.java)
                    ?.run {
                        if (isShowTemplateSetting(requireActivity())) {
                            topFunctionBarController?.let {
                                saveTemplateSetting(requireActivity(), it)
                            }
                            return
                        }
                    }
                closeEdit()
            }
        }

        // Registered in onAttach, before any view exists, so back presses reach this fragment for
        // its whole lifetime.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * Releases the function bar and the playground when the view goes away. The fragment instance
     * may still exist afterwards.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releaseEditorService()
    }

    /**
     * Destroys the function bar under its saved id and the playground. Setting playground to null
     * turns later safe calls on it into no-ops.
     */
    fun releaseEditorService() {
        funcBarService?.onDestroy(funcBarServiceId)
        playground?.onDestroy()
        playground = null
    }




    /**
     * Coming back to the screen in the preview layout applies that layout again, which restarts
     * playback from 0.
     */
    override fun onResume() {
        super.onResume()
        if (isPreViewModel) {
            changeLayout(true)
        }
    }


}
