/*
 * Draws one audio clip on an editor timeline track: a background, a strip of beat dots, the
 * waveform, fade-in and fade-out shadows and a label. setSegment binds an NLETrackSlot, asks
 * WavePointManager for the waveform asynchronously and hands the result to calculate. calculate
 * derives the start offset, speed, volume, beats and audio type. drawOn reads that state, together
 * with the parent TrackGroup's scroll position and the clip values, to decide which horizontal
 * range the painter fills. The waveform only appears after the wave-point callback has run
 * calculate on the UI thread, so setSegment must be called before drawing shows content.
 */
package com.ss.ugc.android.editor.track.fuctiontrack.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentFilter
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.android.ugc.effectdemo.util.runOnUiThread
import com.ss.ugc.android.editor.track.R
import com.ss.ugc.android.editor.track.control.AudioBeatsHelper
import com.ss.ugc.android.editor.track.control.WavePointManager
import com.ss.ugc.android.editor.track.extension.getSourceTimeRange
import com.ss.ugc.android.editor.track.fuctiontrack.TrackGroup
import com.ss.ugc.android.editor.track.fuctiontrack.extension.ITrackSlotLabelPainter
import com.ss.ugc.android.editor.track.fuctiontrack.keyframe.BaseTrackKeyframeItemView
import com.ss.ugc.android.editor.track.fuctiontrack.viewmodel.FadeState
import com.ss.ugc.android.editor.track.utils.ColorUtil
import com.ss.ugc.android.editor.track.utils.SizeUtil
import com.ss.ugc.android.editor.track.widget.TrackConfig
import kotlinx.coroutines.Job

class AudioItemViewV2 @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseTrackKeyframeItemView(context, attrs, defStyleAttr) {
    companion object {

        /**
         * Radius of a beat dot, which also sets the beat strip: it spans from 3 radii to 1 radius
         * above the bottom edge.
         */
        private val BEAT_RADIUS = SizeUtil.dp2px(1.5f)
                .toFloat()

        private val BG_COLOR = Color.parseColor("#202020")

        /**
         * When the item is not selected, each end with a divider enabled is inset by this width so
         * neighbouring clips show a gap.
         */
        private val DIVIDER_HALF_WIDTH = SizeUtil.dp2px(1F)

        private val FADE_SHADOW_COLOR = Color.parseColor("#57000000")

    }

    /**
     * Cancels and forgets the fade job, so a second call does nothing; onDetachedFromWindow calls
     * it.
     */
    private fun disposeFadeSubscribe() {
        fadeSubscribeJob?.cancel()
        fadeSubscribeJob = null
    }

    private val paint = Paint()
    private val textPaint = TextPaint()
    private val beatColor = ContextCompat.getColor(context, R.color.beat_color)
    private val fadePath = Path()
    private val fadeArcPaint = Paint()
    private val fadeShadowPaint = Paint()
    /**
     * Draws the beats and the waveform; drawOn passes it the current start offset and speed before
     * each draw.
     */
    var painter: IAudioDecoratePainter = AudioSoulPainter()
    private var labelPainter: ITrackSlotLabelPainter = BaseAudioLabelPainterV2(this)


    init {
        paint.isAntiAlias = true
        paint.textSize = AudioItemHolder.TEXT_SIZE
        textPaint.isAntiAlias = true
        textPaint.textSize = AudioItemHolder.TEXT_SIZE
        textPaint.strokeWidth = SizeUtil.dp2px(1F).toFloat()
        textPaint.style = Paint.Style.FILL
        // With the inverse fill, drawing the oval fills everything outside it inside the current
        // clip, which shades the corner beyond a fade curve.
        fadePath.fillType = Path.FillType.INVERSE_EVEN_ODD
        fadeShadowPaint.isAntiAlias = true
        fadeArcPaint.isAntiAlias = true
        fadeArcPaint.style = Paint.Style.STROKE
        fadeArcPaint.strokeWidth = SizeUtil.dp2px(0.5f).toFloat()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Padding is reapplied on every size change, so padding set elsewhere is overwritten.
        setPadding(SizeUtil.dp2px(8f), SizeUtil.dp2px(6f), 0, SizeUtil.dp2px(6f))
    }


    /**
     * drawOn uses translationX to work out where the visible part begins, so a move must trigger a
     * redraw.
     */
    override fun setTranslationX(translationX: Float) {
        super.setTranslationX(translationX)
        invalidate()
    }

    override var isItemSelected: Boolean = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
        }


    override var clipLength = 0f
    override var timelineScale: Float = TrackConfig.PX_MS
    var fadeState: FadeState? = null
        set(value) {
            field = value
        }

    override var bgColor = BG_COLOR

    private var data: NLETrackSlot? = null
    private var fadeSubscribeJob: Job? = null


    private var audioType = AudioItemHolder.Type.MUSIC
    /**
     * A set, so repeated beat timestamps are drawn only once.
     */
    private val beats = mutableSetOf<Long>()
    private var speed = 1.0f
    private var volume = 1.0f
    private var audioFilterName = ""

    /**
     * The filter name is updated even when the main segment is not audio. A new slot id resets the
     * waveform and reloads it, while the same id only recalculates.
     */
    override fun setSegment(slot: NLETrackSlot) {
        val audio = NLESegmentAudio.dynamicCast(slot.mainSegment)
        if (slot.audioFilter != null) {
            val value = slot.audioFilter.segment
            if (value != null) {
                val filter = NLESegmentFilter.dynamicCast(value)
                audioFilterName = filter.filterName
            }
        } else {
            audioFilterName = ""
        }
        if (audio == null) return
        if (data?.id != slot.id) {
            data = slot
            super.nleTrackSlot = slot
            // Cleared straight away so the previous clip's waveform is not drawn while the new one
            // loads.
            allWavePoints.clear()
            WavePointManager.getInstance(context).getWavePointList(audio.resource.resourceFile, audio.resource.duration) {
                runOnUiThread {
                    // Drops a late result if the view was rebound to another slot before the wave
                    // points arrived.
                    if (data?.id != slot.id) return@runOnUiThread
                    // 波形点按资源时长均匀分布
                    val duration = audio.resource.duration
                    allWavePoints.clear()
                    // Points are spaced evenly over the resource duration; for example, 4 points
                    // over a duration of 10000 get times 0, 2500, 5000 and 7500. An empty list
                    // adds nothing.
                    it.forEachIndexed { index, point ->
                        allWavePoints.add(duration * index / it.size to point)
                    }
                    calculate(slot)
                }
            }
        } else {
            calculate(slot)
        }
    }

    /**
     * Takes all per-slot drawing state from the slot and redraws; the UI-thread wave callback also
     * calls it.
     */
    internal fun calculate(slot: NLETrackSlot) {
        // Reset first so a non-audio segment leaves a zero offset when the next line returns
        // early.
        start = 0f
        val audio = NLESegmentAudio.dynamicCast(slot.mainSegment) ?: return
        beats.clear()
        beats.addAll(AudioBeatsHelper.getAllAudioBeats(slot))
        volume = audio.volume
        text = audio.resource.resourceName
        speed = audio.absSpeed
        // Slot times are scaled by timelineScale / 1000 to get pixels; a source start of 2,000,000
        // with a timelineScale of 0.1 gives 200 px.
        start = slot.getSourceTimeRange().start * timelineScale / 1000
        painter.setStartOffset(start, speed)
        bgColor = MUSIC_TRACK_BG_COLOR
        // The resource type chooses the wave color in drawOn; any type other than record or sound
        // counts as music.
        audioType = when (slot.mainSegment.resource.resourceType) {
            NLEResType.RECORD -> AudioItemHolder.Type.RECORD
            NLEResType.SOUND -> AudioItemHolder.Type.SOUND_EFFECT
            else -> AudioItemHolder.Type.MUSIC
        }
        invalidate()
    }

    /**
     * 画布边缘
     */
    private val clipCanvasBounds = Rect()
    /**
     * 画布内容剪切区域
     */
    private val clipRegionPath = Path()
    private val drawRect = RectF()
    override fun drawOn(canvas: Canvas) {
        val canvasBounds = clipCanvasBounds
        val clipRegionPath = clipRegionPath
        canvas.getClipBounds(canvasBounds)
        // Only the unselected item is clipped to a rounded rectangle, inset at each end that shows
        // a divider.
        if (!isItemSelected) {
            val left =
                    (if (isDrawStartDivider) canvasBounds.left + DIVIDER_HALF_WIDTH else canvasBounds.left).toFloat()
            val right =
                    (if (isDrawEndDivider) canvasBounds.right - DIVIDER_HALF_WIDTH else canvasBounds.right).toFloat()
            clipRegionPath.reset()
            clipRegionPath.addRoundRect(RectF(left, canvasBounds.top.toFloat(), right, canvasBounds.bottom.toFloat()), bgRadius.toFloat(), bgRadius.toFloat(), Path.Direction.CCW)
            canvas.clipPath(clipRegionPath)
        }
        paint.color = ColorUtil.adjustAlpha(bgColor, alpha)
        if (bgRadius > 0) {
            canvas.drawRoundRect(
                    RectF(canvasBounds),
                    bgRadius.toFloat(),
                    bgRadius.toFloat(),
                    paint
            )
        } else {
            canvas.drawRect(canvasBounds, paint)
        }

        // With no clip values set, the whole measured width is drawn; otherwise the right limit is
        // clipLength minus clipLeft.
        val (drawRight: Float, clipLeft: Float) = if (clipLeft == 0f && clipLength == 0f) {
            measuredWidth.toFloat() to 0f
        } else {
            clipLength - clipLeft to this.clipLeft
        }

        painter.setStartOffset(start, speed)
        val parentGroup = parent as? TrackGroup
        val paddingLeft =
                parentGroup?.scrollX ?: 0  //获取到scrollView的位置，parent是TrackGroup
        // startBound is the scroll position plus the group's horizontal padding, shifted by
        // clipLeft. drawLeft, the right edge of the drawing rectangle, takes the smaller of it and
        // drawRight.
        val startBound = paddingLeft + TrackGroup.paddingHorizontal - clipLeft
        val widthOffset = left + clipLeft + translationX
        // When the group has scrolled past the item's left edge, drawing begins at that scroll
        // point; for example, a scrollX of 500 with a widthOffset of 300 gives 200.
        val beatXOffset = when {
            paddingLeft > widthOffset -> paddingLeft - widthOffset
            else -> 0f
        }
        val drawLeft = when {
            startBound < drawRight -> startBound
            else -> drawRight
        }
        drawRect.set(beatXOffset, measuredHeight.toFloat() - 3 * BEAT_RADIUS, drawLeft, measuredHeight - BEAT_RADIUS)
        painter.drawBeats(canvas, drawRect, beats, timelineScale / 1000f, ColorUtil.adjustAlpha(beatColor, alpha))
        drawRect.set(beatXOffset, 0f, drawLeft, measuredHeight.toFloat())
        val waveColor = when (audioType) {
            AudioItemHolder.Type.MUSIC -> ContextCompat.getColor(context, R.color.music_wave_color)
            AudioItemHolder.Type.RECORD -> ContextCompat.getColor(context, R.color.recrod_wave_color)
            AudioItemHolder.Type.SOUND_EFFECT -> ContextCompat.getColor(context, R.color.audio_wave_color)
        }
        painter.drawWave(canvas, drawRect, allWavePoints, timelineScale / 1000f, waveColor)

        // The fade shadows are drawn over the waveform, then the label, then the base class's
        // content.
        drawFade(canvas)

        data?.let {
            labelPainter.onDraw(this,
                    it,
                    canvas,
                    paddingLeft)
        }


        super.drawOn(canvas)
    }



    /**
     * Fade lengths come from the audio segment unless a fadeState with drawFade is set and the
     * item is not clipping. While clipping, the width is clipLength, or the slot duration when
     * clipLength is zero.
     */
    private fun drawFade(canvas: Canvas) {
        val data = data ?: return
        var fadeIn: Long
        var fadeOut: Long
        val drawWidth: Float
        if (isClipping) {
            val audio = NLESegmentAudio.dynamicCast(data.mainSegment) ?: return
            drawWidth = if (clipLength != 0f) clipLength else data.duration * timelineScale / 1000
            fadeIn = audio.fadeInLength
            fadeOut = audio.fadeOutLength
        } else {
            if (fadeState == null || !fadeState!!.drawFade) {
                val audio = NLESegmentAudio.dynamicCast(data.mainSegment) ?: return
                drawWidth = data.duration * (timelineScale / 1000)
                fadeIn = audio.fadeInLength
                fadeOut = audio.fadeOutLength
            } else {
                drawWidth = data.mainSegment.duration * (timelineScale / 1000)
                fadeIn = fadeState!!.fadeInDuration
                fadeOut = fadeState!!.fadeOutDuration
            }
        }
        var start = fadeIn * (timelineScale / 1000)
        fadeShadowPaint.color = ColorUtil.adjustAlpha(FADE_SHADOW_COLOR, alpha)
        if (start > 0) {
            canvas.save()
            canvas.clipRect(0f, 0f, start, measuredHeight.toFloat())
            fadePath.reset()
            // The oval is twice the fade width and twice the height, and the clip keeps only its
            // top-left quarter; for example, a 100 px fade gives an oval from 0 to 200 clipped to
            // 0 to 100.
            fadePath.addOval(0f, 0f, 2 * start, 2 * measuredHeight.toFloat(), Path.Direction.CW)
            canvas.drawPath(fadePath, fadeShadowPaint)
            canvas.restore()
        }
        var end = fadeOut * (timelineScale / 1000)
        // The fade-out oval is centred on this x and clipped from it to drawWidth, which leaves
        // its top-right quarter.
        start = drawWidth - end
        if (end > 0) {
            canvas.save()
            canvas.clipRect(start, 0f, drawWidth, measuredHeight.toFloat())
            fadePath.reset()
            fadePath.addOval(start - end, 0f, drawWidth, 2 * measuredHeight.toFloat(), Path.Direction.CW)
            canvas.drawPath(fadePath, fadeShadowPaint)
            canvas.restore()
        }
    }

    override fun onDetachedFromWindow() {
        disposeFadeSubscribe()
        super.onDetachedFromWindow()
    }

    /**
     * Draws nothing while selected; otherwise it forces a 1 dp corner radius and draws.
     */
    override fun onDraw(canvas: Canvas?) {
        if(canvas == null) return
        if (!isItemSelected) {
            bgRadius = SizeUtil.dp2px(1f)
            drawOn(canvas)
        }
    }

    /**
     * Returning true tells the framework this view applies alpha itself, which drawOn does by
     * passing every color through adjustAlpha.
     */
    override fun onSetAlpha(alpha: Int): Boolean {
        return true
    }


    private var start = 0f
    /**
     * Pairs of time and amplitude that the painter scales by timelineScale / 1000.
     */
    internal var allWavePoints = mutableListOf<Pair<Long, Float>>()

    /**
     * Redraws only when the value actually changes.
     */
    var text: String = ""
        set(value) {
            if (value == field) return
            field = value
            invalidate()
        }

    override var bgRadius = 0

    override var drawDivider = true
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    /**
     * Read by drawOn when clipping; setting it does not redraw, so the change shows at the next
     * draw.
     */
    var isDrawStartDivider  = true

    var isDrawEndDivider  = true

}
