/*
 * Holds a text template's placement values and its text entries, and converts their boxes from a
 * [-1, 1] space with y pointing up into [0, 1] fractions with y pointing down, as Android rects
 * use.
 */
package com.ss.ugc.android.editor.base.viewmodel

import android.graphics.RectF
import android.util.SizeF

data class TextTemplate(
    val position: List<Float> = listOf(0F, 0F),
    val rotation: Double = 0.0,
    val scale: List<Double> = listOf(0.0, 0.0),
    val order_in_layer: Int = 0,
    val start_time: Float = 0F,
    val duration: Double = 0.0,
    val bounding_box: List<Double> = listOf(0.0, 0.0, 0.0, 0.0),
    val text_list: List<TextContent> = listOf(TextContent(), TextContent())
) {
    /**
     * Returns the box's width and height as fractions, each half the coordinate span; [-1, -0.5,
     * 0, 0.5] gives width (0+1)/2 = 0.5 and height (0.5+0.5)/2 = 0.5. Null unless there are
     * exactly four values.
     */
    fun boundingBox(): SizeF? {
        return if (bounding_box.size != 4) null else {
            val tempRight = (bounding_box[2].toFloat() / 2 + 0.5f) - (bounding_box[0].toFloat() / 2 + 0.5f)
            val tempBottom = (0.5f - bounding_box[1].toFloat() / 2) - (0.5f - bounding_box[3].toFloat() / 2)

            val scaleX = tempRight.toFloat()
            val scaleY = tempBottom.toFloat()
            SizeF(scaleX, scaleY)
        }
    }

    /**
     * Entries whose box lacks exactly four values are dropped, so the result can be shorter than
     * text_list and its positions need not match.
     */
    fun textsBounds(): List<RectF> {
        return text_list.mapNotNull {
            if (it.bounding_box.size != 4) null else {
                val left = it.bounding_box[0].toFloat() / 2 + 0.5f
                // Top comes from the upper y (index 3) because the y axis is flipped; [-1, -1, 1,
                // 1] becomes RectF(0, 0, 1, 1).
                val top = 0.5f - it.bounding_box[3].toFloat() / 2
                val right = it.bounding_box[2].toFloat() / 2 + 0.5f
                val bottom = 0.5f - it.bounding_box[1].toFloat() / 2
                RectF(left, top, right, bottom)
            }
        }
    }

    /**
     * Matches on each entry's index field rather than list position and returns the first match's
     * value, or an empty string when nothing matches or index fails the range check.
     */
    fun textContent(index: Int): String {
        return if (index < 0 || index > text_list.size) return ""
        else {
            text_list.forEach {
                if (it.index == index) {
                    return it.value
                }
            }
            return ""
        }
    }
}
