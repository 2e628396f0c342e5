package com.dalrivio.verecorder.record.demo.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrivio.verecorder.record.demo.fragment.PreviewBottomFragment

/**
 * The video options above the record button: a length limit row and a speed row. Each tap reports
 * both current choices; the length is in seconds (0 when free). The limited choice is the host's
 * limit (PreviewBottomFragment.maxDuration), chosen at first.
 */
class CustomLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    enum class TimeStatus {
        TIME_free, TIME_15, TIME_CUSTOM_LIMIT
    }

    enum class SpeedStatus(val speed: Float, val label: String) {
        SPEED_SLOW(0.5f, "0.5x"), SPEED_NORMAL(1f, "1x"), SPEED_FAST(2f, "2x")
    }

    interface OnCustomClickItem {
        fun onClick(duration: Int, speed: Float, status: TimeStatus, speedStatus: SpeedStatus)
    }

    private var listener: OnCustomClickItem? = null
    private val limit = PreviewBottomFragment.maxDuration / 1000
    private var time = TimeStatus.TIME_15
    private var speed = SpeedStatus.SPEED_NORMAL
    private val durationRow = LinearLayout(context)
    private val speedRow = LinearLayout(context)

    init {
        orientation = VERTICAL
        addView(durationRow)
        addView(speedRow)
        durationRow.addView(option("Free") { time = TimeStatus.TIME_free })
        durationRow.addView(option("${limit}s") { time = TimeStatus.TIME_15 })
        SpeedStatus.values().forEach { s -> speedRow.addView(option(s.label) { speed = s }) }
        refresh()
    }

    private fun option(label: String, choose: () -> Unit) = TextView(context).apply {
        text = label
        setPadding(24, 12, 24, 12)
        setOnClickListener {
            choose()
            refresh()
            listener?.onClick(if (time == TimeStatus.TIME_free) 0 else limit, speed.speed, time, speed)
        }
    }

    private fun refresh() {
        for (i in 0 until durationRow.childCount) (durationRow.getChildAt(i) as TextView).setTextColor(if (i == time.ordinal) Color.WHITE else Color.GRAY)
        for (i in 0 until speedRow.childCount) (speedRow.getChildAt(i) as TextView).setTextColor(if (i == speed.ordinal) Color.WHITE else Color.GRAY)
    }

    fun setonClick(listener: OnCustomClickItem) {
        this.listener = listener
    }

    /** A duet's length is the duet video's: the limit row goes away. */
    fun setDurationHide(hide: Boolean) {
        durationRow.visibility = if (hide) GONE else VISIBLE
    }

    /** Recording has started: the limit can no longer change, only the speed row stays. */
    fun showBottom() {
        durationRow.visibility = GONE
    }
}
