/*
 * Connects a track panel's views to a TrackPanelViewModel and passes user gestures on to an
 * outside TrackPanelActionListener. When the activity reaches ON_CREATE, it attaches listeners for
 * scale gestures, the main track layout, the sub-track group, blank-area clicks and the mute
 * button. It then builds a MainTrackController and observes the view model's LiveData, pushing
 * each new value into the views. Clicks, playback position and outside calls all change the
 * selection by building a TrackPanelSelectState and setting it on the view model; the
 * trackSelectState observer then passes it to the main track, the panel and the controller
 * listener. ON_DESTROY releases frame requests and cancels this scope's coroutines.
 */
package com.ss.ugc.android.editor.track.control

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProviders

import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.base.theme.ThemeStore
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.getRecordSegmentCount
import com.ss.ugc.android.editor.core.getTrackBySlotId
import com.ss.ugc.android.editor.core.isAdjustFilter
import com.ss.ugc.android.editor.core.isAudioTrack
import com.ss.ugc.android.editor.core.isEffectSlot
import com.ss.ugc.android.editor.core.isFilterTrack
import com.ss.ugc.android.editor.core.isInfoSticker
import com.ss.ugc.android.editor.core.isStickerTrack
import com.ss.ugc.android.editor.core.isTextSticker
import com.ss.ugc.android.editor.core.isTextTemplate
import com.ss.ugc.android.editor.core.isVideoTrack
import com.ss.ugc.android.editor.core.nleTrackType
import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.track.CurrentSlotInfo
import com.ss.ugc.android.editor.track.PlayPositionState
import com.ss.ugc.android.editor.track.R
import com.ss.ugc.android.editor.track.TrackPanel
import com.ss.ugc.android.editor.track.TrackPanelActionListener
import com.ss.ugc.android.editor.track.TrackPanelControlListener
import com.ss.ugc.android.editor.track.TrackPanelInnerListener
import com.ss.ugc.android.editor.track.TrackState
import com.ss.ugc.android.editor.track.data.SelectType
import com.ss.ugc.android.editor.track.data.SubTrackTypeState
import com.ss.ugc.android.editor.track.data.TrackPanelSelectState
import com.ss.ugc.android.editor.track.frame.ILoadFinish
import com.ss.ugc.android.editor.track.fuctiontrack.TrackGroup
import com.ss.ugc.android.editor.track.fuctiontrack.TrackGroupActionListener
import com.ss.ugc.android.editor.track.utils.SameSlotTagDataUtil
import com.ss.ugc.android.editor.track.viewmodels.FrameCacheViewModel
import com.ss.ugc.android.editor.track.viewmodels.TrackPanelViewModel
import com.ss.ugc.android.editor.track.viewmodels.getSlotTimeRangeWithTransition
import com.ss.ugc.android.editor.track.widget.FrameScroller
import com.ss.ugc.android.editor.track.widget.HorizontalScrollContainer
import com.ss.ugc.android.editor.track.widget.HorizontallyState
import com.ss.ugc.android.editor.track.widget.MultiTrackLayout
import com.ss.ugc.android.editor.track.widget.ScaleGestureDetector
import com.ss.ugc.android.editor.track.widget.TrackStyle
import com.ss.ugc.android.editor.track.widget.drop.DropFrameRequest
import com.ss.ugc.android.editor.track.widget.drop.FrameGet
import com.ss.ugc.android.editor.track.widget.drop.PipTrackLine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * Serves as a coroutine scope for cover loading and as a lifecycle observer of the activity it is
 * given.
 */
class MultiTrackController(
  private val activity: FragmentActivity,
  val trackPanel: TrackPanel,
  val trackPanelViewModel: TrackPanelViewModel
) : CoroutineScope, LifecycleObserver {
  private val TAG = "MultiTrackController"
  /**
   * Set by setActive; while false, onNLEChange drops every incoming model.
   */
  private var isActive = true
  /**
   * Main dispatcher with a SupervisorJob, so one failed cover load does not cancel the other
   * children; onDestroy cancels the whole context.
   */
  override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
  /**
   * Scoped to the activity, so the instance is shared with anything else in the same activity that
   * asks for FrameCacheViewModel.
   */
  private val frameCacheViewModel =
    ViewModelProviders.of(activity).get(FrameCacheViewModel::class.java)

  private var controllerListener: TrackPanelControlListener? = null
  private val editorContext: NLEEditorContext = ContextProvider.get(activity)
  var trackPanelActionListener: TrackPanelActionListener? = null

  /**
   * Assigned in onCreate before initObserve, because the observers and inner listener call it;
   * touching it earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var mainTrackController: MainTrackController

  /**
   * Created on the first dropTrackState that carries tracks, registered with frameCacheViewModel,
   * and removed again in onDestroy.
   */
  private var dropFrameRequest: DropFrameRequest? = null

  /**
   * When playback leaves the selected main slot, true moves the selection to the slot under the
   * playhead; false clears the selection.
   */
  private var enableAutoSelectNext = true // 是否自动选中相邻片段

  /**
   * Lets only the first mainTrackState emission auto-select the first slot.
   */
  private var mainTrackFirstInit = true

  private var isAllowBlankAreaClick = true//是否允许点击空白区域回调给外部处理

  //自动选中越过主轨道末尾时，是否选中主轨道空白区域
  private var isSelectMainTrackBlackArea = false

  /**
   * Fixed at true, so unSelectSlotIfNeed returns before reaching autoSubTrackSelectChange for
   * sub-track selections.
   */
  private val muteSubTrackAutoSelect = true//是否禁用子轨道自动选中

  private val videoCoverHelper = VideoCoverHelper(editorContext)

  private val scaleListener = object : ScaleGestureDetector.OnScaleGestureListener {
    override fun onScale(view: View, detector: ScaleGestureDetector): Boolean {
      // Uses exact equality, so it stops only when the scale holds exactly 0.1 or 10.0: at 0.1 a
      // factor below 1 is swallowed, and at 10.0 a factor above 1 is swallowed.
      if ((trackPanel.scale == 0.1
          && detector.scaleFactor < 1)
        || (trackPanel.scale == 10.0
          && detector.scaleFactor > 1)
      ) {
        // Returning true still consumes the event, so the gesture continues without changing the
        // scale.
        return true
      }//已到缩放上下限时不再继续缩放
      trackPanel.updateScale(detector.scaleFactor)
      trackPanelActionListener?.onScale(detector.scaleFactor)
      return true
    }

    override fun onScaleBegin(view: View, detector: ScaleGestureDetector): Boolean {
      // startScale here and endScale in onScaleEnd bracket each pinch on the layout.
      trackPanel.findViewById<MultiTrackLayout>(R.id.multiTrack).startScale()
      trackPanelActionListener?.onScaleBegin()
      return true
    }

    override fun onScaleEnd(view: View, detector: ScaleGestureDetector) {
      trackPanel.findViewById<MultiTrackLayout>(R.id.multiTrack).endScale()
      trackPanelActionListener?.onScaleEnd()
    }
  }

  private val multiTrackLayoutListener = object : MultiTrackLayout.MultiTrackListener {
    override fun onDeselectSegment() {
    }

    override fun getParentScrollX(): Int {
      return trackPanel.findViewById<FrameScroller>(R.id.frameScroller).scrollX
    }

    override fun onClipMainToMinDuration() {
      trackPanelActionListener?.onClipMainToMinDuration()
    }

    override fun onTransitionClick(slot: NLETrackSlot, nextSlot: NLETrackSlot) {
      trackPanelActionListener?.onTransitionClick(slot, nextSlot)
    }

    override fun onDragComplete(slot: NLETrackSlot, fromIndex: Int, targetIndex: Int) {
      trackPanel.setDragState(false)
      // Same index means nothing moved, so the track is reloaded from the current main state to
      // put the dragged view back; otherwise the move goes to the listener. The drag end is
      // reported in both cases.
      if (fromIndex == targetIndex) {
        mainTrackController.reloadVideoTrack(trackPanelViewModel.mainTrackState.value?.sortedSlots
          ?: emptyList())
      } else {
        trackPanelActionListener?.onMainTrackMoveSlot(slot, fromIndex, targetIndex)
      }
      trackPanelActionListener?.onMainTrackDragEnd(fromIndex, targetIndex)
    }

    override fun onDragStart(slot: NLETrackSlot) {
      trackPanel.setDragState(true)
      trackPanelActionListener?.onMainTrackDragBegin()
    }

    override fun onSegmentClick(slot: NLETrackSlot, index: Int) {
      onItemClick(true, slot, index)
    }

    override fun assignMaxScrollX(maxScrollX: Int) {
    }

    override fun onStartAndDuration(
      slot: NLETrackSlot,
      start: Int,
      duration: Int,
      side: Int
    ) {
      trackPanelActionListener?.onStartAndDuration(slot, start, duration, side)
    }

    override fun onKeyFrameClick(playHead: Long) {
      // The play head is scaled by 1000 before seeking, so 1500 becomes 1500000.
      trackPanel.updatePlayState(PlayPositionState(playHead * 1000, false, false), true)
    }

    override fun onKeyFrameSelect(slot: NLETrackSlot?) {
      trackPanelActionListener?.onKeyframeSelected(slot)
    }

    override fun onKeyFrameDeselect() {
      trackPanelActionListener?.onKeyframeSelected(null)
    }

    override fun getCurrentKeyframe(): NLETrackSlot? {
      return trackPanelActionListener?.getSelectedKeyframe()
    }

    override fun scrollBy(x: Int, y: Int, invokeChangeListener: Boolean, disablePruneX: Boolean, disablePruneY: Boolean) {
      trackPanel.findViewById<HorizontalScrollContainer>(R.id.scrollContainer)
        .scrollBy(x, y, invokeChangeListener, disablePruneX, disablePruneY)
    }

    override fun smoothScrollHorizontallyBy(x: Int, invokeChangeListener: Boolean) {
      trackPanel.findViewById<HorizontalScrollContainer>(R.id.scrollContainer)
        .smoothScrollHorizontallyBy(x, invokeChangeListener)
    }

    override fun shouldDrawIcon(): Boolean {
      return true
    }
  }

  /**
   * Serves drop-track frames from the frame cache; sendRequest does nothing until dropFrameRequest
   * exists.
   */
  private val dropFrameGet = object : FrameGet {
    override fun getFrameCover(path: String, lastModify: Long, time: Int): Bitmap? {
      return frameCacheViewModel.getFrameBitmap(path, time, lastModify)
    }

    override fun sendRequest(block: ILoadFinish) {
      dropFrameRequest?.addBlock(block)
    }

  }

  private val groupActionListener = object : TrackGroupActionListener {

    override fun onClip(slotDuration: Long, seekPosition: Long) {
      trackPanelActionListener?.onClip(slotDuration, seekPosition)
    }

    // Once a BGM audio slot has been trimmed, it is relabelled EDITOR_MUSIC. For example, with
    // slot.duration 5000000 the full length is 5000, so an offset of 0 and a duration of 5000 keep
    // BGM, while any other offset or duration relabels the track. Start and duration are then
    // multiplied by 1000 for the listener.
    override fun onClipEnd(
      slot: NLETrackSlot,
      start: Long,
      timelineOffset: Long,
      duration: Long
    ) {
      val nleModel = trackPanelViewModel.trackPanelState.value
      val track = nleModel?.getTrackBySlot(slot)

      if (track != null && nleTrackType(track) == NLETrackType.AUDIO) {
        if (track.getExtra("AudioTrackType") == "BGM"
          && !(timelineOffset == 0L && duration == (slot.duration / 1000))
        ) {//slot的duration单位是微秒
          track.setExtra("AudioTrackType", "EDITOR_MUSIC")
        }
      }

      trackPanelActionListener?.onClipEnd(slot, (start * 1000), (duration * 1000))
    }

    override fun onClipStart(slot: NLETrackSlot) {
      trackPanelActionListener?.onClipStart(slot)
    }

    override fun onSlotSelect(
      nleTrackSlot: NLETrackSlot?,
      style: TrackStyle,
      isUserClick: Boolean
    ) {
      // A null slot clears the selection only when something is selected, which avoids emitting a
      // redundant empty state.
      if (nleTrackSlot == null) {
        if (trackPanelViewModel.trackSelectState.value?.slot != null)
          unSelectSlot()
        return
      }
      // User clicks go through onItemClick's CLIP/LINE toggle; programmatic selections go straight
      // to selectSlot with the style given.
      if (isUserClick) {
        onItemClick(false, nleTrackSlot)
      } else {
        selectSlot(nleTrackSlot, style)
      }
    }

    override fun mobClipEvent(
      state: HorizontallyState,
      slot: NLETrackSlot,
      dragType: Int
    ) {
      trackPanelActionListener?.mobSubTrackClipEvent(state, slot, dragType)
    }

  }

  /**
   * Lazy, so the anchor view is looked up only on first use, which is inside onCreate after the
   * panel's views exist.
   */
  private val trackGroupCallback: TrackGroup.Callback by lazy {
    val anchorView = trackPanel.findViewById<View>(R.id.scrollContainer)
    object : TrackGroup.Callback(anchorView) {}
  }

  private val innerListener = object : TrackPanelInnerListener {
    override fun updateScrollX(
      scrollX: Int,
      onlyRefreshFile: Boolean,
      mustRefresh: Boolean
    ) {
      mainTrackController.updateScrollX(scrollX, onlyRefreshFile, mustRefresh)
    }

    override fun unSelectSlot() {
      this@MultiTrackController.unSelectSlot()
    }

    override fun unSelectSlotIfNeed(timestamp: Long) {
      this@MultiTrackController.unSelectSlotIfNeed(timestamp)
    }

    // Refreshes the sub-track list, then lets the outside listener update the empty audio track
    // placeholder.
    override fun callSubTrackListUpdate() {
      trackPanelViewModel.updateSubTrackList()
      this@MultiTrackController.controllerListener?.showOrHideNullAudioTrack()
    }

    override fun setScaleSize(scale: Double) {
      mainTrackController.setScaleSize(scale)
    }
  }

  init {
    // Registering here makes the annotated onCreate and onDestroy run on the matching lifecycle
    // events; if the activity is already created, the lifecycle replays ON_CREATE to this
    // observer.
    activity.lifecycle.addObserver(this)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun onCreate() {
    // Every listener is wired and mainTrackController is built before initObserve, because
    // LiveData can call the observers as soon as they are added.
    trackPanel.setInnerListener(innerListener)
    trackPanel.findViewById<HorizontalScrollContainer>(R.id.scrollContainer)
      .setScaleGestureDetector(ScaleGestureDetector(scaleListener))
    trackPanel.findViewById<MultiTrackLayout>(R.id.multiTrack).setMultiTrackListener(multiTrackLayoutListener)
    trackPanel.findViewById<TrackGroup>(R.id.subTrackGroup).setTrackGroupActionListener(groupActionListener)
    trackPanel.findViewById<TrackGroup>(R.id.subTrackGroup).setCallback(trackGroupCallback)
    mainTrackController =
      MainTrackController(activity, trackPanel.findViewById<MultiTrackLayout>(R.id.multiTrack))
    //点击空白区域
    trackPanel.findViewById<HorizontalScrollContainer>(R.id.scrollContainer).setOnBlankClickListener {
      // Blank clicks reach the listener only while isAllowBlankAreaClick is true.
      if (!isAllowBlankAreaClick) return@setOnBlankClickListener
      trackPanelActionListener?.onClickBlankArea()
    }

    trackPanel.findViewById<TextView>(R.id.tvMute).setOnClickListener {
      // Clicks are ignored only when the enable state is explicitly false; null still allows them.
      // needMute flips the current state, and a null mute state counts as unmuted, so needMute
      // becomes true.
      if (trackPanelViewModel.trackPanelMuteEnableState.value == false) return@setOnClickListener
      val needMute = !(trackPanelViewModel.trackPanelMuteState.value ?: false)
      //然后直接通知改变
      trackPanelActionListener?.onAudioMuteClick(needMute, true)
    }
    initObserve()
  }

  fun setOnDropClick(onClick: (String) -> Unit) {
    trackPanel.setOnDropClick(onClick)
  }

  private fun initObserve() {
    trackPanelViewModel.mainTrackState.observe(activity) {
      DLog.d(TAG, "initObserve: mainTrackState change")
      // Same-slot tags are recomputed from all current tracks before the main track redraws, so
      // the tags match the new data.
      if (ThemeStore.trackUIConfig.showSameSlotTag) {
        SameSlotTagDataUtil.resetSameSlotPahtMap(trackPanelViewModel.curNLEModel?.tracks)
      }
      mainTrackController.updateNLETrack(it)
      // On the first emission only, and only if the theme asks for it, the slot at index 0 is
      // selected in CLIP style; on an empty track the slot is null.
      if (mainTrackFirstInit) {
        val sortedSlots = it.sortedSlots
        if (ThemeStore.trackUIConfig.needSelectVideoWhenFirstInit) {
          trackPanelViewModel.setSelectState(
            TrackPanelSelectState(
              true,
              it,
              sortedSlots.getOrNull(0),
              0,
              TrackStyle.CLIP
            )
          )
        }
        mainTrackFirstInit = false
      }

      trackPanel.refreshUI()
    }

    trackPanelViewModel.maxTimeState.observe(activity) {
      DLog.d(TAG, "maxTimeState changed: $it")
      trackPanel.setTimeState(it.maxTime, it.maxMainTrackTime)
      trackPanel.tryRefreshLimitBg(it.maxTime / 1000)
      // The part of the timeline past the main track: for example, maxTime 10000000 and
      // maxMainTrackTime 8000000 give 2000000 for the adjust layout.
      val mainUnUseDuration = it.maxTime - it.maxMainTrackTime
      mainTrackController.addAdjustLayout(mainUnUseDuration)
    }

    trackPanelViewModel.subTrackList.observe(activity) {
      DLog.d(TAG, "subTrackList changed")
      if (ThemeStore.trackUIConfig.showSameSlotTag) {
        SameSlotTagDataUtil.resetSameSlotPahtMap(trackPanelViewModel.curNLEModel?.tracks)
      }
      trackPanel.setSubTrackState(it)
      mainTrackController.refershAllTag()
      trackPanel.showOrHideNullAudioTrack(isNullAudioTrackShow())
    }

    trackPanelViewModel.dropTrackState.observe(activity) {
      // Emissions without tracks are ignored. Pending blocks are cleared before the new tracks are
      // set, so callbacks for the old tracks are dropped; a missing maxTime falls back to 0.
      it.tracks?.let { tracks ->
        if (dropFrameRequest == null) {
          dropFrameRequest = DropFrameRequest().also { request ->
            frameCacheViewModel.addFrameRequest(request)
          }
        }
        dropFrameRequest?.clearBlock()
        dropFrameRequest?.setTracks(tracks)
        trackPanel.setDropTrack(tracks, dropFrameGet, trackPanelViewModel.maxTimeState.value?.maxTime
          ?: 0L)
        frameCacheViewModel.refreshFrameCache()
      }
    }
    trackPanelViewModel.textStickerTrack.observe(activity) {
      trackPanel.findViewById<PipTrackLine>(R.id.textTinySnapView).setTrackList(it)
    }
    trackPanelViewModel.audioTrack.observe(activity) {
      trackPanel.findViewById<PipTrackLine>(R.id.musicTinySnapView).setTrackList(it)
      trackPanel.showOrHideNullAudioTrack(isNullAudioTrackShow())
    }
    trackPanelViewModel.stickerTrack.observe(activity) {
      trackPanel.findViewById<PipTrackLine>(R.id.stickerTinySnapView).setTrackList(it)
    }
    trackPanelViewModel.trackPanelMuteState.observe(activity) {
      DLog.d(TAG, "trackPanelMuteState $it")
      trackPanel.setMuteState(it)
    }
    trackPanelViewModel.trackPanelMuteEnableState.observe(activity) {
      DLog.d(TAG, "trackPanelMuteEnableState $it")
      trackPanel.setMuteEnable(it)
    }
    trackPanelViewModel.playHeadState.observe(activity) {
      DLog.d(TAG, "playHeadState: $it")
      trackPanel.setPlayHeadLength(it)
    }

    trackPanelViewModel.subTrackState.observe(activity) {
      DLog.d(TAG, "subTrackState: $it")
      trackPanel.switchUIState(it)
      trackPanel.showOrHideNullAudioTrack(isNullAudioTrackShow())
    }
    // The single place where a selection fans out, to the main track, the panel and the outside
    // listener, in that order.
    trackPanelViewModel.trackSelectState.observe(activity) {
      DLog.d(
        TAG,
        "selectState: mainTrack:${it.selectIndex} ${it.editType} ${it.selectType}"
      )
      mainTrackController.setSelectState(it)
      trackPanel.setSelectState(it)
      controllerListener?.onSegmentSelect(it.track, it.slot, it.selectType)
    }

    trackPanelViewModel.coverPath.observe(activity) { path ->
      DLog.d(TAG, "video cover update  cover path: $path")
      // Skips an empty path, and also skips when the theme does not use the cover group.
      if (path.isNullOrEmpty()) {
        return@observe
      }

      if (!ThemeStore.trackUIConfig.useCoverGroup) {
        return@observe
      }

      updateVideoCover(path)
    }


  }

  /**
   * 普通状态下音频轨道为空时是否显示空音频轨道
   */
  fun isNullAudioTrackShow() =
    trackPanelViewModel.subTrackState.value?.trackState == TrackState.NORMAL
            && trackPanelViewModel.audioTrack.value?.run { size == 0 || (size == 1 && this[0].slotList?.size == 0) } ?: false


  fun getSubTrackState(): SubTrackTypeState? {
    return trackPanelViewModel.subTrackState.value
  }

  fun onNLEChange(nleModel: NLEModel) {
    // While inactive, model updates are not forwarded, so the panel keeps its last state.
    if (!isActive) return
    trackPanelViewModel.updateNLEModel(nleModel)
  }

  //时间轴外部动作给实现者
  fun setListener(listener: TrackPanelControlListener) {
    // Keeps the whole listener for controller callbacks and hands its action listener to both this
    // class and the panel.
    controllerListener = listener
    trackPanelActionListener = listener.trackPanelListener
    trackPanel.setTrackPanelActionListener(listener.trackPanelListener)
  }

  /**
   * 点击时调用
   *
   * @param isMainTrack slot 类型
   * @param slot
   * @param index       播放对应slot的index
   */
  private fun onItemClick(isMainTrack: Boolean, slot: NLETrackSlot, index: Int? = null) {
    val currentState = trackPanelViewModel.trackSelectState.value
    // Tapping the slot that is already selected (matched by name) toggles CLIP and LINE; a first
    // tap or a tap on another slot gives CLIP. For example, A in CLIP, then tap A gives LINE, tap
    // A again gives CLIP, and tap B gives CLIP. Slots that share a name count as the same slot.
    val selectState = if (currentState == null) {
      //第一次点击
      TrackStyle.CLIP
    } else if (slot.name == currentState.slot?.name) {
      //不是第一次点击
      if (currentState.editType == TrackStyle.CLIP) TrackStyle.LINE else TrackStyle.CLIP
    } else {
      TrackStyle.CLIP
    }
    // Main-track clicks use the main track state and the index supplied by the layout; sub-track
    // clicks look the track up by slot UUID and carry no index.
    if (isMainTrack) {
      trackPanelViewModel.setSelectState(
        TrackPanelSelectState(
          true,
          trackPanelViewModel.mainTrackState.value,
          slot,
          index,
          selectState,
          SelectType.USER_CLICK
        )
      )
    } else {
      trackPanelViewModel.setSelectState(
        TrackPanelSelectState(
          false,
          trackPanelViewModel.trackPanelState.value?.getTrackBySlotId(slot.getUUID()),
          slot,
          null,
          selectState,
          SelectType.USER_CLICK
        )
      )
    }

  }

  fun setActive(active: Boolean) {
    this.isActive = active
    trackPanel.setActive(active)
  }

  /**
   * 更新子轨道选中槽高亮边框的位置
   */
  fun updateSelectSlotEdge() {
    trackPanel.findViewById<TrackGroup>(R.id.subTrackGroup).updateSelectedSlotEdge()
  }

  fun selectSlot(
    nleSlot: NLETrackSlot,
    style: TrackStyle = TrackStyle.CLIP,
    selectType: SelectType = SelectType.NORMAL
  ) {
    // Returns quietly when there is no model or the slot belongs to no track. Only a non-effect
    // slot on a main track counts as a main-track selection.
    val nleModel = trackPanelViewModel.curNLEModel ?: return
    val track = nleModel.getTrackBySlotId(nleSlot.getUUID()) ?: return
    trackPanelViewModel.setSelectState(
      TrackPanelSelectState(
        track.mainTrack && !nleSlot.isEffectSlot(),
        track,
        nleSlot,
        track.getSlotIndex(nleSlot),
        style,
        selectType
      )
    )
  }

  //根据时间选择选中主轨道区域
  fun selectMainTrackSlotByTime(
    style: TrackStyle = TrackStyle.LINE,
    timestamp: Long = trackPanel.getCurTimeStamp()
  ) {
    val mainTrack = trackPanelViewModel.mainTrackState.value ?: return
    val sortedSlots = mainTrack.sortedSlots
    // Times are compared after dividing by 1000, with both ends included. Every slot that contains
    // the timestamp is set in order, so on a shared edge the later slot ends up selected: with
    // slots at 0..3000 and 3000..5000, a timestamp of 3000 selects the second.
    sortedSlots.forEachIndexed { index, slot ->
      val slotStartTime = slot.startTime / 1000
      val slotEndTime = slot.measuredEndTime / 1000
      if (timestamp > slotEndTime || slotStartTime > timestamp) return@forEachIndexed
      trackPanelViewModel.setSelectState(TrackPanelSelectState(true, mainTrack, slot, index, style))
    }
  }

  fun changeSelectSlotStyle(style: TrackStyle) {
    val selectSlotInfo = trackPanelViewModel.trackSelectState.value ?: return
    // Keeps the selected track and slot, and only changes the style and resets the type to NORMAL.
    trackPanelViewModel.setSelectState(selectSlotInfo.copy(editType = style, selectType = SelectType.NORMAL))
  }

  fun unSelectSlot(track: NLETrack? = null) {
    // No slot is given, so the selection is cleared; the state still carries the optional track.
    trackPanelViewModel.setSelectState(TrackPanelSelectState(true, track))
  }

  private fun selectMainTrackBlackArea(track: NLETrack) {
    // Index -1 with style NONE marks the main track's blank area, which
    // autoMainTrackSelectStateChange checks for.
    trackPanelViewModel.setSelectState(TrackPanelSelectState(true, track, null, -1, TrackStyle.NONE))
  }

  /**
   * Called through the inner listener with the panel's current timestamp, and moves or clears the
   * selection as playback passes the selected slot.
   */
  private fun unSelectSlotIfNeed(curTimeStamp: Long) {
    val currentSelect = trackPanelViewModel.trackSelectState.value ?: return
    val track = currentSelect.track ?: return

    //如果是选中主轨道
    if (currentSelect.updateMainTrack) {
      val mainTrack = trackPanelViewModel.mainTrackState.value ?: return
      autoMainTrackSelectStateChange(curTimeStamp, currentSelect.selectIndex ?: -1, mainTrack)
    } else {
      if (muteSubTrackAutoSelect) return
      //子轨道
      val currentSelectSlot = currentSelect.slot ?: return
      autoSubTrackSelectChange(curTimeStamp, currentSelectSlot, track)
    }
  }

  private fun autoMainTrackSelectStateChange(
    curTimeStamp: Long,
    currentSelectIndex: Int,
    mainTrack: NLETrack
  ) {
    // Ranges come from getSlotTimeRangeWithTransition and are divided by 1000. A timestamp up to 3
    // past the end still counts as inside, to allow small playback overshoot.
    val sortedSlots = mainTrack.sortedSlots
    //判断时间是否在当前选中的范围以内，不在的话，则遍历其他选中
    if (currentSelectIndex != -1
      && currentSelectIndex in sortedSlots.indices
    ) {
      val timeRange = LongArray(2)

      getSlotTimeRangeWithTransition(timeRange, currentSelectIndex, sortedSlots)

      val startTime = timeRange[0] / 1000
      val endTime = timeRange[1] / 1000

      //如果在允许的误差范围
      if (curTimeStamp in startTime..(endTime + 3)) return

      if (enableAutoSelectNext) {
        var nextSelectIndex = currentSelectIndex
        //如果时间大于当前slot的结束时间，则向右继续查找，否则向左查找
        if (curTimeStamp > endTime) {
          for (index in nextSelectIndex + 1..sortedSlots.size) {
            nextSelectIndex = index
            if (index !in sortedSlots.indices) break
            getSlotTimeRangeWithTransition(timeRange, index, sortedSlots)
            if (curTimeStamp in (timeRange[0] / 1000)..(timeRange[1] / 1000)) {
              break
            }
          }
        } else {
          for (index in nextSelectIndex - 1 downTo -1) {
            nextSelectIndex = index
            if (index !in sortedSlots.indices) break
            getSlotTimeRangeWithTransition(timeRange, index, sortedSlots)
            if (curTimeStamp in (timeRange[0] / 1000)..(timeRange[1] / 1000)) {
              break
            }
          }
        }
        if (nextSelectIndex in sortedSlots.indices) {
          trackPanelViewModel.setSelectState(
            TrackPanelSelectState(
              true,
              mainTrack,
              sortedSlots[nextSelectIndex],
              nextSelectIndex,
              TrackStyle.LINE,
              SelectType.AUTO_PLAY_SELECT
            )
          )
        } else { //如果循环到最后，则表示时间是大于整个轨道的持续时间，则选中空白区域
          if (nextSelectIndex == sortedSlots.size) {
            if (isSelectMainTrackBlackArea) {
              selectMainTrackBlackArea(mainTrack)
            } else {
              unSelectSlot()//否则的话，播放到最后一个片段时需要切换到普通状态
            }
          }
        }
      } else {
        unSelectSlot()//否则的话，播放时到空白区域需要切换到普通状态
      }
    }//如果之前选中的是主轨道的空白区域，并且当前时间在最后一个片段内，则自动选中最后一个片段
    else if (mainTrack.mainTrack && currentSelectIndex == -1) {
      val slotIndex = sortedSlots.lastIndex
      val timeRange = LongArray(2)
      getSlotTimeRangeWithTransition(timeRange, slotIndex, sortedSlots)
      val start = timeRange[0] / 1000
      val end = timeRange[1] / 1000
      if (curTimeStamp in start..end) {
        trackPanelViewModel.setSelectState(
          TrackPanelSelectState(
            true,
            mainTrack,
            sortedSlots[slotIndex],
            slotIndex,
            TrackStyle.LINE,
            SelectType.AUTO_PLAY_SELECT
          ),
          true
        )
      }
    }

  }

  private fun autoSubTrackSelectChange(
    curTimeStamp: Long,
    currentSelectSlot: NLETrackSlot,
    track: NLETrack
  ) {
    // Only the direct neighbour is tried: the previous slot if the time is before the selected
    // slot, otherwise the next. The neighbour is selected only if the time falls inside it;
    // otherwise the selection stays as it is.
    val startTime = currentSelectSlot.startTime / 1000
    val endTime = currentSelectSlot.measuredEndTime / 1000
    if (curTimeStamp !in startTime..endTime) {
      if (enableAutoSelectNext) {
        val currentSelectIndex = track.getSlotIndex(currentSelectSlot)
        // Bails out when the selected slot is no longer found in the track.
        if (currentSelectIndex < 0 || currentSelectIndex >= track.slots.size) return
        //这里判断之前的位置是在删除位置的前还是后，如果是后边的话，选中后边的
        val index =
          when {
            curTimeStamp < currentSelectSlot.startTime / 1000 -> currentSelectIndex - 1
            else -> currentSelectIndex + 1
          }
        if (index < 0 || index >= track.slots.size) return

        val slot = track.sortedSlots[index]
        val slotStartTime = slot.startTime / 1000
        val slotEndTime = slot.measuredEndTime / 1000
        if (curTimeStamp > slotEndTime || slotStartTime > curTimeStamp) return
        trackPanelViewModel.setSelectState(
          TrackPanelSelectState(
            false,
            track,
            slot,
            null,
            TrackStyle.LINE,
            SelectType.AUTO_PLAY_SELECT
          )
        )
      } else {
        unSelectSlot()
      }
    }
  }

  fun getCurSelectState(): TrackPanelSelectState? {
    return trackPanelViewModel.trackSelectState.value
  }

  fun getMuteState(): Boolean {
    return trackPanelViewModel.trackPanelMuteState.value ?: false
  }

  fun switchSubTrackUIState(state: TrackState) {
    trackPanelViewModel.switchSubTrackState(state)
  }

  fun switchSubTrackUIState(track: NLETrack?, slot: NLETrackSlot?) {
    // Picks the sub-track UI mode from the track type and slot kind. A non-effect video slot on
    // the main track, or a sticker slot of no known kind, leaves the mode unchanged.
    if (track != null && slot != null) {
      //判断当前track类型
      if (isVideoTrack(track)) {
        if (slot.isEffectSlot()) {//视频
          switchSubTrackUIState(TrackState.VIDEOEFFECT)
        } else if (!track.mainTrack) {
          switchSubTrackUIState(TrackState.PIP)
        }
      } else if (isAudioTrack(track)) {
        switchSubTrackUIState(TrackState.AUDIO)
      } else if (isStickerTrack(track)) {
        if (isTextSticker(slot)) {
          switchSubTrackUIState(TrackState.TEXT)
        } else if (isInfoSticker(slot)) {
          switchSubTrackUIState(TrackState.STICKER)
        } else if(isTextTemplate(slot)) {
          switchSubTrackUIState(TrackState.TEXT)
        }
      } else if (isFilterTrack(track)) {
        if (isAdjustFilter(slot)) {
          switchSubTrackUIState(TrackState.ADJUST)
        } else {
          switchSubTrackUIState(TrackState.FILTER)
        }
      }
    }
  }

  fun findMainTrackSlotByCurrentTime(): CurrentSlotInfo {
    return trackPanelViewModel.getMainTrackSlotByCurrentTime(trackPanel.getCurTimeStamp())
  }

  fun updateVideoCover(path: String) {
    // Runs on the Main dispatcher, so the cover is applied on the UI thread. A null cover is
    // skipped, and onDestroy's cancel stops any load still pending.
    launch {
      val cover = videoCoverHelper.loadVideoCover(path)
      if (cover != null) {
        trackPanel.setCoverImage(cover)
      }
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy() {
    // The drop request is cleared and unregistered before the cache job is released; the scope is
    // cancelled last.
    dropFrameRequest?.let {
      it.clearBlock()
      frameCacheViewModel.removeFrameRequest(it)
    }
    frameCacheViewModel.releaseJob()
    coroutineContext.cancel()
  }

  fun startRecord(position: Long, recordLayer: Int) {
    switchSubTrackUIState(TrackState.AUDIORECORD)
    val curNLEModel = trackPanelViewModel.curNLEModel
    // The new recording's number is one more than the segments already named with the record
    // string: two existing segments give 3, and no model gives 1.
    val count = (if (null != curNLEModel) {
      val hostRecordName = editorContext.getString(R.string.ck_record_audio)
      getRecordSegmentCount(curNLEModel, hostRecordName)
    } else {
      0
    }) + 1
    trackPanel.startRecordAudio(position, recordLayer)
    trackPanel.multiTrackAdapter.startRecord(true, position, recordLayer, count)
  }

  fun stopRecordAudio() {
    // Only switches the audio track adapter out of recording mode.
    trackPanel.multiTrackAdapter.audioTrackAdapter.setRecord(false)
  }
}
