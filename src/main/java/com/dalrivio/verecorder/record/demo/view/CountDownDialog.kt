/*
 * Shows a large white number on a transparent dialog and lowers it once a second through a
 * main-looper handler. Each tick posts the next one until the count reaches zero.
 */
package com.dalrivio.verecorder.record.demo.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

/** Counts seconds down on screen before a delayed shot, then calls back onFinish and closes. */
class CountDownDialog(context: Context) : Dialog(context) {
    interface Callback {
        fun onFinish()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val text = TextView(context).apply { textSize = 80f; setTextColor(Color.WHITE); gravity = Gravity.CENTER }
    private var callback: Callback? = null
    private var left = 0

    init {
        setContentView(text)
        // Back and outside taps cannot close it; stop halts the ticks but leaves the dialog
        // showing.
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setCallBack(callback: Callback) {
        this.callback = callback
    }

    private val tick: Runnable = Runnable {
        left--
        if (left <= 0) {
            dismiss()
            callback?.onFinish()
        } else {
            text.text = left.toString()
            handler.postDelayed(tick, 1000)
        }
    }

    fun start(seconds: Int) {
        left = seconds
        text.text = seconds.toString()
        // Drops a pending tick so that a restart runs a single chain.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, 1000)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }
}
