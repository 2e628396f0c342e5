/*
 * Draws a plain sub track slot as a rounded bar in `bgColor`. The slot's label is written over it
 * in white. For a selected slot, the base class's keyframe diamonds are drawn on top. `setSegment`
 * picks the label, and `onDraw` paints it.
 */
package com.ss.ugc.android.editor.track.fuctiontrack

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.bytedance.ies.nle.editor_jni.NLESegmentTextSticker
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.track.fuctiontrack.keyframe.BaseTrackKeyframeItemView
import com.ss.ugc.android.editor.track.utils.ColorUtil
import com.ss.ugc.android.editor.track.utils.SizeUtil
import com.ss.ugc.android.editor.track.widget.TrackConfig

/** A sub track slot other than audio: a coloured bar with the slot's name. */
class TrackItemView(context: Context) : BaseTrackKeyframeItemView(context) {
    override var isItemSelected = false
    override var clipLength = 0f
    override var timelineScale = TrackConfig.PX_MS
    override var bgColor = Color.parseColor("#4A6FA5")
    override var bgRadius = SizeUtil.dp2px(2f)
    override var drawDivider = true
    private var label = ""
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    override fun setSegment(slot: NLETrackSlot) {
        nleTrackSlot = slot
        val segment = slot.mainSegment
        // The label is the text sticker's content first, then a non-empty resource name, then the
        // slot's name, else empty.
        label = NLESegmentTextSticker.dynamicCast(segment)?.content
            ?: segment?.resource?.resourceName?.takeIf { it.isNotEmpty() } ?: slot.name ?: ""
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The bar colour is combined with the view's alpha, which `TrackGroup` lowers to 0.7 while
        // the slot is dragged.
        paint.color = ColorUtil.adjustAlpha(bgColor, alpha)
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, bgRadius.toFloat(), bgRadius.toFloat(), paint)
        paint.color = Color.WHITE
        paint.textSize = SizeUtil.dp2px(11f).toFloat()
        // Adding a third of the text size to the middle puts the baseline so the text sits roughly
        // centred. `drawOn` runs last so keyframes overlay the label.
        canvas.drawText(label, SizeUtil.dp2px(6f).toFloat(), height / 2f + paint.textSize / 3, paint)
        drawOn(canvas)
    }
}
