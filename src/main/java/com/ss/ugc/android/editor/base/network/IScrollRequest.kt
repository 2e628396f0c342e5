package com.ss.ugc.android.editor.base.network

/**
 * A list that can be asked to bring a row into view.
 */
interface IScrollRequest {
    fun requestScroll(position: Int)
}
