/*
 * Cleans a camera template model in place and returns the same instance; a null model passes
 * through as null.
 */
package com.bytedance.ugc.recorder.template

import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo

class CameraDataValidChain : IConvertorChain {

    override fun onNext(nleModel: NLEModel?): NLEModel? {
        // 过滤disable的track
        nleModel?.tracks?.filter { !it.enable }?.forEach {
            nleModel.removeTrack(it)
        }
        // 可变段落的裁剪起点归零，速度小于1.0f的段落调整为1.0f
        nleModel?.tracks?.forEach {
            it.slots.forEach { slot ->
                val segment = NLESegmentVideo.dynamicCast(slot.mainSegment)
                if (segment != null) {
                    // A missing extra counts as "false", so only segments tagged "true" are
                    // shifted.
                    val mutableSign =
                        segment.getExtra("is_mutable") ?: "false"
                    if (mutableSign == "true") {
                        // Keeps the clip length while moving its start to zero: start 2000, end
                        // 5000 becomes 0 and 3000. The end must be computed before the start is
                        // reset.
                        segment.timeClipEnd = segment.timeClipEnd - segment.timeClipStart
                        segment.timeClipStart = 0
                    }
                    if (segment.speed < 1f) {
                        segment.speed = 1f
                    }
                }
            }
        }
        return nleModel
    }
}
