package com.ss.ugc.android.editor.base.imageloder

/**
 * Decodes frames of a slot's video for the track panel's thumbnails.
 */
interface IVideoFrameLoader {
    /** Decodes the frame of slot [uuid] at [timestamp] (µs) at the given size; [cb] gets it. */
    fun decodeFrame(uuid: String?, timestamp: Long, width: Int, height: Int, cb: FrameCB?)

    interface FrameCB {
        /** A decoded frame: its time (µs), size and ARGB pixels. */
        fun onFrame(timestampUs: Long, width: Int, height: Int, pixels: IntArray?)
    }
}
