/*
 * Exposes string extras stored on NLENode and NLETrack as Kotlin properties, so callers read and
 * write them without repeating key names. The node getters substitute a default when the extra is
 * absent, and fileInfo hands video metadata lookup to MediaUtil.
 */
package com.bytedance.ies.talnenor.util

import android.content.Context
import com.bytedance.ies.nle.editor_jni.NLENode
import com.bytedance.ies.nle.editor_jni.NLETrack

val EXTRA_KEY_TALNENOR_IS_MUTABLE = "is_mutable"
val EXTRA_KEY_TALNENOR_MATERIAL_ID = "material_id"

var NLENode.materialId: String
    set(value) {
        setExtra(EXTRA_KEY_TALNENOR_MATERIAL_ID, value)
    }
    get() {
        return getExtra(EXTRA_KEY_TALNENOR_MATERIAL_ID) ?: ""
    }

val NLENode.gamePlayName: String
    get() = getExtra("processor_game_play_type") ?: GamePlayType.UNKNOWN.name

var NLENode.mutable: String
    set(value) {
        setExtra(EXTRA_KEY_TALNENOR_IS_MUTABLE, value)
    }
    get() {
        // The flag is kept as a string rather than a Boolean, so a node with no extra reads as
        // "false".
        return getExtra(EXTRA_KEY_TALNENOR_IS_MUTABLE) ?: "false"
    }

var NLETrack.vETrackType: String
    get() {
        return getExtra("track_type")
    }
    set(value) {
        setExtra("track_type", value)
    }

fun fileInfo(context: Context, path: String): VideoMetaDataInfo {
    return MediaUtil.getRealVideoMetaDataInfo(context, path)
}
