package com.ss.ugc.android.editor.track.fuctiontrack.keyframe

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.track.utils.SizeUtil

/**
 * A sub track slot's view. drawOn draws the slot's keyframes as diamonds at their offsets
 * (timelineScale px per ms, left of the clip cut away).
 */
abstract class BaseTrackKeyframeItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    abstract var isItemSelected: Boolean
    abstract var clipLength: Float
    abstract var timelineScale: Float
    abstract var bgColor: Int
    abstract var bgRadius: Int
    abstract var drawDivider: Boolean

    open var nleTrackSlot: NLETrackSlot? = null

    /** Px cut away on the left while the left edge is dragged. */
    var clipLeft = 0f

    /** True while an edge of this slot is dragged. */
    var isClipping = false

    abstract fun setSegment(slot: NLETrackSlot)

    private val keyframePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val keyframePath = Path()
    private val keyframeRadius = SizeUtil.dp2px(4f).toFloat()

    open fun drawOn(canvas: Canvas) {
        val slot = nleTrackSlot ?: return
        if (!isItemSelected) return
        val cy = height / 2f
        slot.keyframes.forEach { keyframe ->
            val x = keyframe.startTime / 1000f * timelineScale - clipLeft
            keyframePath.reset()
            keyframePath.moveTo(x, cy - keyframeRadius)
            keyframePath.lineTo(x + keyframeRadius, cy)
            keyframePath.lineTo(x, cy + keyframeRadius)
            keyframePath.lineTo(x - keyframeRadius, cy)
            keyframePath.close()
            canvas.drawPath(keyframePath, keyframePaint)
        }
    }
}
