/*
 * Holds a shared table of default float values keyed by integer codes, plus mutable
 * sticker-selection state that any caller can read or change through this singleton. The table is
 * filled once, when the object is first used, and resetValue returns the sticker fields to their
 * starting values.
 */
package com.dalrivio.verecorder.record.demo

object DefaultCameraValue {

    /**
     * LinkedHashMap iterates in insertion order, so the order of puts in init is the order callers
     * see.
     */
    val DEFAULT_CAMERA_VALUE: MutableMap<Int, Float> = LinkedHashMap()

    var stickerName = ""

    var stickerId = ""

    var isAutoSticker = false

    /**
     * -1 is both the initial value and the reset value for both auto-select fields.
     */
    var autoSelectPage = -1

    var autoSelectIndex = -1

    init {
        DEFAULT_CAMERA_VALUE[65792] = 0.5f
        DEFAULT_CAMERA_VALUE[66048] = 0.35f
        DEFAULT_CAMERA_VALUE[66304] = 0.3f

        DEFAULT_CAMERA_VALUE[135424] = 0.35f
        DEFAULT_CAMERA_VALUE[135680] = 0.35f
        DEFAULT_CAMERA_VALUE[136192] = 0.35f

        DEFAULT_CAMERA_VALUE[131328] = 0.35f
        DEFAULT_CAMERA_VALUE[131584] = 0.35f

        DEFAULT_CAMERA_VALUE[132864] = 0.35f
        DEFAULT_CAMERA_VALUE[133376] = 0.35f
        DEFAULT_CAMERA_VALUE[134144] = 0f

        DEFAULT_CAMERA_VALUE[196864] = 0.2f
        DEFAULT_CAMERA_VALUE[197120] = 0.2f
        DEFAULT_CAMERA_VALUE[197376] = 0.2f
        // Because 198912 is inserted here, iteration visits it before 197632 even though its key
        // is larger.
        DEFAULT_CAMERA_VALUE[198912] = 0.2f
        DEFAULT_CAMERA_VALUE[197632] = 0.2f
        DEFAULT_CAMERA_VALUE[197888] = 0.2f
        DEFAULT_CAMERA_VALUE[198144] = 0.5f
        DEFAULT_CAMERA_VALUE[198400] = 0.2f
        DEFAULT_CAMERA_VALUE[198656] = 0.2f

        DEFAULT_CAMERA_VALUE[262400] = 0.2f
        DEFAULT_CAMERA_VALUE[263168] = 0.2f
        DEFAULT_CAMERA_VALUE[262656] = 0.2f
        DEFAULT_CAMERA_VALUE[263936] = 0.35f
        DEFAULT_CAMERA_VALUE[263680] = 0.35f
        DEFAULT_CAMERA_VALUE[263424] = 0.35f
        DEFAULT_CAMERA_VALUE[262912] = 0.4f
    }

    /**
     * Touches only the sticker fields and leaves DEFAULT_CAMERA_VALUE, including any changes
     * callers made to it, as it is.
     */
    fun resetValue() {
        stickerId = ""
        stickerName = ""
        isAutoSticker = false
        autoSelectIndex = -1
        autoSelectPage = -1
    }
}
