package com.ss.ugc.android.editor.core.settings

/**
 * Editor switches read through KVSettingsManager.
 */
enum class SettingsKey {
    /** Length of an imported picture, in milliseconds. */
    PICTURE_TRACK_TIME,

    /** The canvas ratio a new project starts with (a CanvasRatio). */
    FIXED_CANVAS_RATIO,
    ENABLE_DRAFT_BOX,
    ENABLE_TEMPLATE_MODE,
    DEFAULT_EDIT_MODE,

    /** Path of the font new texts are set in. */
    TEXT_FONT_PATH
}
