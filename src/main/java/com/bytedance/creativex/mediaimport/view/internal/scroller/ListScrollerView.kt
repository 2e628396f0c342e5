/*
 * Provides the fast-scroll thumb and the text shown on it. ListSectionIndexer turns the list's
 * first visible position into text. ListScrollerView adds a TextView thumb to content, moves it
 * with the finger, emits its position as a proportion from 0 to 1, and refreshes its text from the
 * indexer on every list scroll. init must run before any touch or scroll, since it creates the
 * thumb and the listeners.
 */
package com.bytedance.creativex.mediaimport.view.internal.scroller

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.creativex.mediaimport.view.internal.IListScrollerView
import com.bytedance.creativex.mediaimport.view.internal.IListSectionIndexer
import com.ss.android.ugc.tools.utils.UIUtils
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The section text of the first visible item, from its position. */
class ListSectionIndexer(
    private val recyclerView: RecyclerView,
    private val positionToText: (Int) -> CharSequence
) : IListSectionIndexer {
    override fun getSectionText(): CharSequence {
        // A layout manager other than LinearLayoutManager yields 0. An empty list gives
        // NO_POSITION (-1), which the next line raises to 0.
        val position = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        return positionToText(position.coerceAtLeast(0))
    }
}

/**
 * A thumb at the right edge of [content] that the user drags to scroll the list; it shows the
 * section text of the top item and pauses image loading while dragged.
 */
class ListScrollerView(
    private val content: ViewGroup,
    private val recyclerView: RecyclerView,
    private val sectionIndexer: IListSectionIndexer,
    private val imageLoadingSwitcher: ImageLoadingSwitcher,
    configureBuilder: (ViewConfigure.() -> Unit)?
) : IListScrollerView {
    class ViewConfigure(var thumbWidthDp: Float = 48f, var thumbHeightDp: Float = 32f)

    /**
     * Defaults are applied first, so the builder changes only what it sets.
     */
    private val configure = ViewConfigure().apply { configureBuilder?.invoke(this) }
    /**
     * Subscribers receive only the drags that happen after they subscribe.
     */
    private val proportions = PublishSubject.create<Float>()
    private lateinit var thumb: TextView

    @SuppressLint("ClickableViewAccessibility")
    fun init() {
        val context = content.context
        thumb = TextView(context).apply {
            gravity = Gravity.CENTER
            setBackgroundColor(Color.DKGRAY)
            setTextColor(Color.WHITE)
        }
        content.addView(
            thumb,
            FrameLayout.LayoutParams(
                UIUtils.dip2Px(context, configure.thumbWidthDp).toInt(),
                UIUtils.dip2Px(context, configure.thumbHeightDp).toInt(),
                Gravity.END or Gravity.TOP
            )
        )
        // Returning true keeps the move and up events of the gesture coming to the thumb.
        thumb.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> imageLoadingSwitcher.pause()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> imageLoadingSwitcher.resume()
            }
            // Raised to at least 1, so the proportion never divides by zero when the thumb is as
            // tall as content.
            val track = (content.height - thumb.height).coerceAtLeast(1)
            // Centers the thumb under the finger. Example: content at screen y 100 with height
            // 1000 and thumb 100 gives a track of 900; a finger at rawY 600 gives y = 600 - 100 -
            // 50 = 450, so 0.5 is emitted.
            val y = (event.rawY - content.locationOnScreenY() - thumb.height / 2f).coerceIn(0f, track.toFloat())
            thumb.translationY = y
            proportions.onNext(y / track)
            true
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs for scrolls from flings and scrollTo as well as from the thumb.
                thumb.text = sectionIndexer.getSectionText()
            }
        })
    }

    private fun ViewGroup.locationOnScreenY() = IntArray(2).also { getLocationOnScreen(it) }[1]

    /**
     * hide() keeps subscribers from casting the stream back to the subject and pushing values.
     */
    override fun observeScrollProportion(): Observable<Float> = proportions.hide()
}
