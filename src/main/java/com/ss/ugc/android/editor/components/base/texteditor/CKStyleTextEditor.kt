/*
 * Keeps hide listeners and calls each of them, in the order they were added, when hide is called.
 */
package com.ss.ugc.android.editor.components.base.texteditor

import com.bytedance.news.common.service.manager.annotation.ServiceImpl
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the text panels showing the styled text editor to hide it.
 */
@ServiceImpl
class CKStyleTextEditor : ICKStyleTextEditor {
    /**
     * Copy-on-write, so a listener may remove itself while hide is iterating.
     */
    private val hideListeners = CopyOnWriteArrayList<() -> Unit>()

    override fun addOnHideListener(listener: () -> Unit) {
        // The same function instance is kept only once, and removal needs that same instance.
        hideListeners.addIfAbsent(listener)
    }

    override fun removeOnHideListener(listener: () -> Unit) {
        hideListeners.remove(listener)
    }

    override fun hide() {
        hideListeners.forEach { it() }
    }
}
