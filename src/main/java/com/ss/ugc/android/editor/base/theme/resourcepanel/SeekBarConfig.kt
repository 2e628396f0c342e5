/*
 * Immutable settings for a resource-panel seek bar, covering the title, mute or circle styling,
 * where the bar and text sit, and the value range.
 */
package com.ss.ugc.android.editor.base.theme.resourcepanel

import com.ss.ugc.android.editor.base.R
import com.ss.ugc.android.editor.base.theme.resource.Position

/**
 * The color fields hold R.color resource IDs, not resolved color values, and circleProcessBarRange
 * defaults to the bounds 0 and 100.
 */
data class SeekBarConfig(
    val enableTitleText: Boolean = true,
    val titleTextContent: String = "",
    val isMuteSeekBar: Boolean = false,
    val circleProcessLineColor: Int = R.color.ck_editor_theme_color,
    val muteProcessLeftColor: Int = R.color.ck_editor_theme_color,
    val muteProcessRightColor: Int = R.color.mute_seek_bar,
    val seekBarPosition: Position = Position.UP,
    val textPosition: Position = Position.UP,
    val circleProcessBarRange: Pair<Int, Int> = Pair(0, 100),
    val enableMinMaxText: Boolean = false
)
