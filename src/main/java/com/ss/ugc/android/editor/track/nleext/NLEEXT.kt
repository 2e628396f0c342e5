/*
 * Gives a track slot's average speed, or 1.0 when its main segment isn't video.
 */
package com.ss.ugc.android.editor.track.nleext

import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.avgSpeed

fun NLETrackSlot.avgSpeed(): Float = NLESegmentVideo.dynamicCast(this.mainSegment)?.avgSpeed() ?: 1.0f
