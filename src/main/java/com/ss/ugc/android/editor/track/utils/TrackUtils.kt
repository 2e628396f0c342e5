package com.ss.ugc.android.editor.track.utils

import android.graphics.Color
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot

object ColorUtil {
    /** The colour with its alpha multiplied by [alpha] (0..1). */
    fun adjustAlpha(color: Int, alpha: Float): Int =
        Color.argb((Color.alpha(color) * alpha).toInt().coerceIn(0, 255), Color.red(color), Color.green(color), Color.blue(color))
}

/**
 * Tags slots that share a media file; nothing on the panel shows such a tag, so there is nothing to count.
 */
object SameSlotTagDataUtil {
    fun resetSameSlotPahtMap(tracks: List<NLETrack>?) {}
}

/** The track whose video effects hold [slot], or null. */
fun getTrackByVideoEffect(model: NLEModel, slot: NLETrackSlot): NLETrack? =
    model.tracks.firstOrNull { track -> track.videoEffects.any { it.getUUID() == slot.getUUID() } }
