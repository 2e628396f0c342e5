/*
 * Extension helpers for view visibility, for enabled or disabled styling, and for dp and px
 * conversion based on the system display density.
 */
package com.talnenor.ui.exten

import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * Setting false gives GONE, not INVISIBLE, while the getter reports false for both GONE and
 * INVISIBLE.
 */
var View.visible: Boolean
    set(value) {
        visibility = if (value) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
    get() {
        return visibility == View.VISIBLE
    }

fun View.gone() { visibility = View.GONE }
fun View.show() { visibility = View.VISIBLE }
fun View.hide() { visibility = View.INVISIBLE }
/**
 * Only the image alpha changes, not isEnabled; on an ImageView reference, Kotlin picks this
 * overload over View.enable.
 */
fun ImageView.enable(): Unit {
    this.imageAlpha = 255
}
fun ImageView.disable(): Unit {
    this.imageAlpha = 100
}

fun TextView.enable(): Unit {
    this.setTextColor(Color.WHITE)
}
fun TextView.disable(): Unit {
    this.setTextColor(Color.GRAY)
}

fun View.enable(): Unit {
    this.isEnabled = true
}
fun View.disable() {
    this.isEnabled = false
}

private val density: Float
    get() = Resources.getSystem().displayMetrics.density

/**
 * This adds 0.5 and then truncates. For example, 10 at density 2.75 gives 27.5 + 0.5, which
 * becomes 28.
 */
fun Int.dp() = (this * density + 0.5F).toInt()
fun Int.px() = (this / density + 0.5F).toInt()
fun Float.dp() = this * density
fun Float.px() = this / density
