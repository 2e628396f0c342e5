package com.ss.ugc.android.editor.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping between pages can be turned off (tabs still switch).
 */
class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var disableSwiping = false

    fun setDisableSwiping(disable: Boolean) {
        disableSwiping = disable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        !disableSwiping && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = !disableSwiping && super.onTouchEvent(ev)
}
