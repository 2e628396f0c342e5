/*
 * A FrameLayout panel shows one video track's thumbnails on a horizontally scrolling timeline and
 * forwards scrolling and clip edits to an AdjustTrackActionCallback. onFinishInflate inflates the
 * layout, attaches the scale detector and scroll listener, and builds the AdjustTimeTrackHolder
 * over a lazily created VideoFrameCache. updateTrack must come after inflation because it uses the
 * holder and the scroll container. It sizes the timeline so the whole track fits the screen, then
 * reloads the track and installs the frame and clip callbacks. The frame cache runs on this
 * panel's main-thread coroutine scope, redraws the track view as frames arrive, and is released on
 * detach.
 */
package com.ss.ugc.android.editor.track.lite

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.android.ugc.effectdemo.util.runOnUiThread
import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.track.R
import com.ss.ugc.android.editor.track.SeekInfo
import com.ss.ugc.android.editor.track.TrackSdk
import com.ss.ugc.android.editor.track.frame.VideoFluencyHelper
import com.ss.ugc.android.editor.track.frame.VideoFrameCache
import com.ss.ugc.android.editor.track.holder.AdjustTimeTrackHolder
import com.ss.ugc.android.editor.track.utils.SizeUtil
import com.ss.ugc.android.editor.track.widget.HorizontalScrollContainer
import com.ss.ugc.android.editor.track.widget.OnScrollStateChangeListener
import com.ss.ugc.android.editor.track.widget.ScaleGestureDetector
import com.ss.ugc.android.editor.track.widget.TrackConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import kotlin.math.ceil

class AdjustTimeTrackPanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CoroutineScope {
    init {
        // Kotlin runs init blocks and property initializers in textual order, so the SDK is
        // initialised before any field below is created.
        TrackSdk.init(context.applicationContext)
    }

    private val TAG = "AdjustTimeTrackPanel"

    private var videoTrackHolder: AdjustTimeTrackHolder? = null
    private var nleMainTrack: NLETrack? = null

    /**
     * Nothing in this class assigns scale, so it stays 1.0 and the bounds checks in onScale never
     * change the outcome.
     */
    private var scale: Double = 1.0
    var panelActionListener: AdjustTrackActionCallback? = null

    /**
     * Holds the last scrolled position in milliseconds, written by seekTo; updateTrack uses it to
     * restore the scroll offset after a reload.
     */
    private var timestamp: Long = 0

    /**
     * SupervisorJob keeps one failed child coroutine, such as a frame load, from cancelling the
     * scope the frame cache shares.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private val fluencyHelper by lazy { VideoFluencyHelper() }

    /**
     * Wall-clock time of the previous scroll seek; 0 means no seek has happened yet.
     */
    private var lastSeekTimeStamp = 0L

    private val scaleListener = object : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScaleBegin(view: View, scaleGestureDetector: ScaleGestureDetector): Boolean {
            return true
        }

        // The timeline scale stays fixed here; every scale gesture is consumed without zooming.
        override fun onScale(view: View, scaleGestureDetector: ScaleGestureDetector): Boolean {
            return when {
                scale == 0.1 && scaleGestureDetector.scaleFactor < 1.0f -> true
                scale == 10.0 && scaleGestureDetector.scaleFactor > 1.0f -> true
                else -> true
            }
        }

        override fun onScaleEnd(view: View, scaleGestureDetector: ScaleGestureDetector) {}
    }

    /**
     * Built on first access, which is the holder creation in onFinishInflate. The callback
     * invalidates the track view so frames that arrive later get drawn.
     */
    private val videoFrameCache by lazy {
        VideoFrameCache(
            coroutineContext,
            Size(TrackConfig.THUMB_WIDTH, TrackConfig.THUMB_HEIGHT)
        ) {
            findViewById<AdjustTimeVideoTrack>(R.id.adjust_time_track).invalidate()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        LayoutInflater.from(context).inflate(R.layout.track_pannel_adjust_time_layout, this)
        // This is only a starting value; updateTrack overwrites it once the track length is known.
        TrackConfig.FRAME_DURATION = 1000
        findViewById<HorizontalScrollContainer>(R.id.scrollContainer).setTimelineScale(
            TrackConfig.PX_MS
        )
        val touchHelper = ScaleGestureDetector(scaleListener)
        findViewById<HorizontalScrollContainer>(R.id.scrollContainer).setScaleGestureDetector(touchHelper)
        videoTrackHolder = AdjustTimeTrackHolder(videoFrameCache, findViewById(R.id.adjust_time_track))
        initListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        videoFrameCache.release()
    }

    private fun initListener() {
        // Converts a scroll offset into a seek. The first call uses a duration of 1 ms to avoid
        // dividing by zero. speed is pixels per ms and speedUrgent is timeline ms per wall ms.
        // Example: with PX_MS at 0.5, scrollX 151 gives ceil(302.0) = 302 ms, which is sent as
        // 302000.
        val seekTo: (Int, Int) -> Unit = { scrollX, deltaX ->
            val nowTimeStamp = System.currentTimeMillis()
            val duration = when (lastSeekTimeStamp) {
                0L -> 1L
                else -> nowTimeStamp - lastSeekTimeStamp
            }
            val speed = deltaX / duration.toFloat()
            val speedUUngent = deltaX / TrackConfig.PX_MS / duration.toFloat()
            timestamp = ceil(scrollX.toDouble() / TrackConfig.PX_MS).toLong()
            lastSeekTimeStamp = System.currentTimeMillis()
            panelActionListener?.onVideoPositionChanged(
                SeekInfo(
                    timestamp * 1000,
                    speed = speed,
                    speedUrgent = speedUUngent
                )
            )
        }
        // Runs when the finger lifts. It truncates instead of rounding up and sends no speed
        // values; the scroll offset arrives through the parameter named timestamp.
        val seekOptimization: (Int) -> Unit = { scrollX ->
            val timeStamp = (scrollX / TrackConfig.PX_MS).toLong()
            panelActionListener?.onVideoPositionChanged(
                SeekInfo(timeStamp * 1000)
            )
        }
        findViewById<HorizontalScrollContainer>(R.id.scrollContainer).setOnScrollStateChangeListener(object :
            OnScrollStateChangeListener {
            override fun onScrolling(scrollX: Int, deltaX: Int) {
                seekTo(scrollX, deltaX)
            }

            override fun onUpUuid(timestamp: Int) {
                seekOptimization(timestamp)
            }
        })
    }

    public fun updateTrack(nleTrack: NLETrack) {
        nleMainTrack = nleTrack
        nleTrack.let {
            // maxEnd is divided by 1000 here, matching the factor of 1000 that the seeks multiply
            // milliseconds by before sending them.
            val seeBarTimeDuration = it.maxEnd / 1000
            val maxXPos = (SizeUtil.getScreenWidth(context) - SizeUtil.dp2px(50f) - context.resources.getDimension(R.dimen.track_handle_width) * 2).toFloat()
            // This scale makes the whole track span maxXPos pixels. Example: 900 px available for
            // a 10000 ms track at PX_MS 0.1 (1000 px) gives a scale of 0.9.
            val userScale = maxXPos / (seeBarTimeDuration * TrackConfig.PX_MS)
            DLog.d(TAG, "initial scale is $userScale")
            findViewById<HorizontalScrollContainer>(R.id.scrollContainer).setPadding(
                SizeUtil.dp2px(25f),
                findViewById<HorizontalScrollContainer>(R.id.scrollContainer).paddingTop,
                SizeUtil.dp2px(25f),
                findViewById<HorizontalScrollContainer>(R.id.scrollContainer).paddingBottom
            )
            // Stretches the time covered by each thumbnail as the scale shrinks: a scale of 0.9
            // gives 1111 ms per frame.
            TrackConfig.FRAME_DURATION = (1000 / userScale).toInt()
            videoTrackHolder?.setScaleSize(userScale)

            // Scrolls only when the offset differs, so a matching position does not trigger
            // another scroll.
            if (findViewById<HorizontalScrollContainer>(R.id.scrollContainer).scrollX != (timestamp * TrackConfig.PX_MS).toInt()) {
                findViewById<HorizontalScrollContainer>(R.id.scrollContainer).scrollToHorizontally((timestamp * TrackConfig.PX_MS).toInt())
            }
            findViewById<HorizontalScrollContainer>(R.id.scrollContainer).setTimelineScale(TrackConfig.PX_MS)
            // The reload is posted to the UI thread; any exception is logged and swallowed so the
            // panel stays in place.
            nleMainTrack?.let { track ->
                runOnUiThread {
                    try {
                        videoTrackHolder?.reloadVideoTrack(track, true, 0f)
                        findViewById<HorizontalScrollContainer>(R.id.scrollContainer).updateTotalDuration(track.maxEnd / 1000)
                        initItemCallback()
                        // Only the first successful load reports position 0, through a second
                        // runOnUiThread call given 100. It then clears isFirst so later reloads
                        // skip this step.
                        if (isFirst) {
                            runOnUiThread(100, {
                                panelActionListener?.onPositionChanged(0f)
                            })
                            isFirst = false
                        }
                    } catch (e: Exception) {
                        DLog.e(TAG, "update model failed catch exception $e")
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Runs on every reload and replaces the earlier callback. Frames are read from the cache on
     * the main thread; a null bitmap means the frame is not cached yet, and the cache's redraw
     * callback repaints the view once it is.
     */
    private fun initItemCallback() {
        findViewById<AdjustTimeVideoTrack>(R.id.adjust_time_track).setItemTrackCallback(object : AdjustTimeVideoTrack.AdjustTrackCallback {
            override fun getFrameBitmap(path: String, timestamp: Int, lastModify: Long): Bitmap? {
                return videoFrameCache.mainThreadGet(path, timestamp, lastModify)
            }

            override fun onClipChanged(startClip: Long, endClip: Long) {
                DLog.d(TAG, "onClipChanged $startClip $endClip")

                panelActionListener?.onClipChanged(startClip, endClip)
            }

            override fun onPositionChanged(position: Float) {
                DLog.d(TAG, "track position changed $position")
                panelActionListener?.onPositionChanged(position)
            }
        })
    }

    public fun initTimeClip(slot: NLETrackSlot) {
        videoTrackHolder?.setTimeClip(slot)
    }

    public fun updatePlayPosition(it: Long?) {
        findViewById<AdjustTimeVideoTrack>(R.id.adjust_time_track).updatePosition(it)
    }

    /**
     * This is declared below its use in updateTrack, which is fine because it is a class property
     * and not a local variable.
     */
    private var isFirst = true

    public fun toggleAdjustTimeZone(show: Boolean) {
        findViewById<AdjustTimeVideoTrack>(R.id.adjust_time_track).toggleAdjustTimeZone(show)
    }

    /**
     * onVideoPositionChanged carries scroll seeks with times multiplied by 1000. onPositionChanged
     * relays the track's own position and the one-time 0f sent after the first load.
     */
    interface AdjustTrackActionCallback {
        fun onVideoPositionChanged(seekInfo: SeekInfo)
        fun onClipChanged(startClip: Long, endClip: Long)
        fun onPositionChanged(position: Float)
    }
}
