/*
 * A vertical button with the icon over the title. Its chosen state is set from outside through
 * change, which sets the view's selected flag and swaps the icon's background between the chosen
 * and unchosen frames.
 */
package com.dalrivio.verecorder.record.demo

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.dalrivio.verecorder.R

/** A beauty / makeup button: icon over title, framed while chosen. */
class ButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val icon = ImageView(context)
    private val title = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // The icon is added first, so it sits above the title.
        addView(icon)
        addView(title)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setIcon(@DrawableRes res: Int) {
        icon.setImageResource(res)
    }

    /** Shows or drops the chosen frame. */
    fun change(chosen: Boolean) {
        isSelected = chosen
        icon.setBackgroundResource(if (chosen) R.drawable.ck_bg_item_select_selector else R.drawable.ck_bg_item_unselect_selector)
    }
}
