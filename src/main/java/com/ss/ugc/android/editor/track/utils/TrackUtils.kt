package com.ss.ugc.android.editor.track.utils

import android.graphics.Color
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.track.frame.FrameLoader

object ColorUtil {
    /** The colour with its alpha multiplied by [alpha] (0..1). */
    fun adjustAlpha(color: Int, alpha: Float): Int =
        Color.argb((Color.alpha(color) * alpha).toInt().coerceIn(0, 255), Color.red(color), Color.green(color), Color.blue(color))
}

/**
 * Which media files more than one slot of the model uses, so the panel can tag those slots.
 */
object SameSlotTagDataUtil {
    private val pathCount = HashMap<String, Int>()

    fun resetSameSlotPahtMap(tracks: List<NLETrack>?) {
        pathCount.clear()
        tracks?.forEach { track ->
            track.slots.forEach { slot ->
                val path = FrameLoader.getFrameLoadPath(slot)
                if (path.isNotEmpty()) pathCount[path] = (pathCount[path] ?: 0) + 1
            }
        }
    }

    fun isSameSlot(slot: NLETrackSlot): Boolean = (pathCount[FrameLoader.getFrameLoadPath(slot)] ?: 0) > 1
}

/** The track whose video effects hold [slot], or null. */
fun getTrackByVideoEffect(model: NLEModel, slot: NLETrackSlot): NLETrack? =
    model.tracks.firstOrNull { track -> track.videoEffects.any { it.getUUID() == slot.getUUID() } }
