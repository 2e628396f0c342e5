package com.talnenor.solution.player

/**
 * Frames asked for by time: each arrives as RGBA bytes of its size.
 */
fun interface GetImageListener {
    fun onGetImageData(data: ByteArray?, len: Int, width: Int, height: Int, extra: Float)
}
