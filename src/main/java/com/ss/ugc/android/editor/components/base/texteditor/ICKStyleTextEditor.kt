package com.ss.ugc.android.editor.components.base.texteditor

import com.bytedance.news.common.service.manager.IService

/**
 * The styled text editor of the text panels: those showing one are told to hide it.
 */
interface ICKStyleTextEditor : IService {
    fun addOnHideListener(listener: () -> Unit)

    fun removeOnHideListener(listener: () -> Unit)

    fun hide()
}
