package com.bytedance.ies.cutsame.veadapter

/**
 * Clips for the template player: one per segment id, with its file and trim (ms), laid end to
 * end, over the canvas the canvas params describe.
 */
class VideoData {
    var segmentIds: Array<String> = emptyArray()
    var videoFilePaths: Array<String> = emptyArray()
    var vTrimIn: IntArray = IntArray(0)
    var vTrimOut: IntArray = IntArray(0)
    var veCanvasFilterParams: Array<CanvasParam> = emptyArray()
}

/** A canvas: its kind ("canvas_color"), colour (#rrggbb) and size in pixels. */
class CanvasParam {
    var type: String = ""
    var color: String = ""
    var width: Int = 0
    var height: Int = 0
}

/** Told when the player has shown its first frame. */
abstract class TemplatePlayerFirstFrameListener {
    abstract fun onRendered()
}
