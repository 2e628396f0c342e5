package com.ss.ugc.android.editor.core.utils

import android.view.View
import com.ss.ugc.android.editor.core.R

/**
 * A click listener that drops clicks coming within [delay] ms of the last one taken.
 */
fun <T : View> T.clickWithTrigger(delay: Long = 600L, block: (T) -> Unit) {
    setOnClickListener {
        val now = System.currentTimeMillis()
        val last = getTag(R.id.editor_click_trigger_time) as? Long
        if (last == null || now - last >= delay) {
            setTag(R.id.editor_click_trigger_time, now)
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}
