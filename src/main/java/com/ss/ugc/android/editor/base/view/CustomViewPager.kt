package com.ss.ugc.android.editor.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping between pages can be switched off (tabs still change the page).
 */
class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var disableSwiping = false

    fun setDisableSwiping(disable: Boolean) {
        disableSwiping = disable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        !disableSwiping && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean =
        !disableSwiping && super.onTouchEvent(ev)
}
