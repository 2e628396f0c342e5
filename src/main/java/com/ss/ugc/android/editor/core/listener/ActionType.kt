package com.ss.ugc.android.editor.core.listener

/**
 * What an undo point records; nameId is the name written into its message.
 */
enum class ActionType(val nameId: String) {
    ADD_VIDEO("add_video"),
    ADD_OVERLAY("add_overlay"),
    VIDEO_ORDER("video_order"),
    SUB_TRACK_ORDER("sub_track_order"),
    CLIP("clip"),
    DELETE("delete"),
    CLOSE_VOLUME("close_volume"),
    OPEN_VOLUME("open_volume"),
    ROTATE_FUNCTION("rotate_function"),
    REVERSE_VIDEO("reverse_video"),
    CANCEL_REVERSE("cancel_reverse"),
    MOVE_CANVAS("move_canvas"),
    ZOOM_CANVAS("zoom_canvas"),
    ROTATE_CANVAS("rotate_canvas")
}
