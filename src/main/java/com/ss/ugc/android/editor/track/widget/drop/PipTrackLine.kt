package com.ss.ugc.android.editor.track.widget.drop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.ss.ugc.android.editor.track.fuctiontrack.TrackGroup
import com.ss.ugc.android.editor.track.widget.TrackConfig

/**
 * A thin line under the main track marking, on the timeline, where the slots of some sub tracks
 * (text, music, stickers) lie while those tracks are folded away.
 */
class PipTrackLine @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var tracks: List<NLETrack> = emptyList()

    fun setTrackList(list: List<NLETrack>?) {
        tracks = list ?: emptyList()
        invalidate()
    }

    fun setLineColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val pad = TrackGroup.paddingHorizontal
        tracks.forEach { track ->
            track.slots.forEach { slot ->
                val l = pad + slot.startTime / 1000f * TrackConfig.PX_MS
                val r = pad + slot.measuredEndTime / 1000f * TrackConfig.PX_MS
                canvas.drawRect(l, 0f, r, height.toFloat(), paint)
            }
        }
    }
}
