package com.ss.ugc.android.editor.track.data

import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.track.widget.TrackStyle

/** Why a slot got selected. */
enum class SelectType {
    NORMAL,
    USER_CLICK,
    AUTO_PLAY_SELECT
}

/**
 * The track panel's selection: a slot of the main track (with its index) or of a sub track. No
 * slot means nothing is selected; index -1 with NONE marks the main track's blank area.
 */
data class TrackPanelSelectState(
    val updateMainTrack: Boolean,
    val track: NLETrack?,
    val slot: NLETrackSlot? = null,
    val selectIndex: Int? = null,
    val editType: TrackStyle = TrackStyle.NONE,
    val selectType: SelectType = SelectType.NORMAL
)
