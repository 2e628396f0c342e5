/*
 * Cuts a time window, from the target slot's measured start to its measured end, out of an NLE
 * model and returns a new model holding only what overlaps that window, rebased so the window
 * starts at zero. onNext walks each non-empty track of a deep copy of the model. It moves the
 * target slot and every overlapping slot into a cleared copy of their track, shifts their times
 * and trims audio clips. It then collects the track's filters and effects the same way. Tracks
 * that end up with slots go into a copy of the model with its tracks cleared, and checkIsValid
 * prunes that result last.
 */
package com.bytedance.ugc.recorder.template

import android.util.Log
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ugc.recorder.VideoSourceType
import com.bytedance.ugc.recorder.videoSourceType
import com.bytedance.ugc.nlerecorder.utils.between
import com.bytedance.ugc.nlerecorder.utils.hit

/**
 * target Slot 必须要测量好时间
 */
class TrackCollectChain(private val targetSlot: NLETrackSlot): IConvertorChain {

    companion object{
        val TAG = "TrackCollectChain"
    }

    /**
     * Gates only the target-slot log line; the other Log.d calls run regardless.
     */
    private val enableLog = true

    override fun onNext(oriModel: NLEModel?): NLEModel? {
        oriModel?.let {
            // temp is the working copy whose slots are rebased and moved into new tracks; newModel
            // keeps the model itself but starts with no tracks.
            val temp = NLEModel.dynamicCast(it.deepClone())
            val newModel = NLEModel.dynamicCast(it.deepClone())
            newModel.clearTrack()

            // The clone is only read for its uuid and measured times, so targetSlot itself is
            // never altered.
            val slot = NLETrackSlot.dynamicCast(targetSlot.deepClone())
            val startTime = slot.measuredStartTime
            val endTime = slot.measuredEndTime
            if (enableLog) Log.d(TAG, "target Slot onNext = ${slot.measuredStartTime}  endTime =  ${slot.measuredEndTime}")
            val duration = endTime - startTime
            var isOnMainTrack = false
            // Empty tracks are skipped because there is nothing in them to collect.
            temp.sortedTracks.filter { track -> track.slots.size > 0 }.forEach { track ->
                var tempTrack: NLETrack? = null
                track.sortedSlots?.forEach { tSlot ->
                    if (tSlot.uuid == slot.uuid) {
                        // isOnMainTrack is set only when the target is found, so a target missing
                        // from the model leaves it false and skips main-track pruning.
                        isOnMainTrack = track.mainTrack
                        // Creates the cleared track copy at most once per track; later hits reuse
                        // it.
                        tempTrack ?: let {
                            tempTrack = NLETrack.dynamicCast(track.deepClone())
                            tempTrack!!.clearChildren()
                        }
                        tempTrack?.addSlot(tSlot)
                        NLESegmentVideo.dynamicCast(tSlot.mainSegment)?.apply {
                            videoSourceType = VideoSourceType.CAMERA
                        }
                        tSlot.startTime = 0
                        // The target spans the whole new timeline, e.g. a 1000..3000 window gives
                        // 0..2000.
                        tSlot.endTime = duration
                        tSlot.measuredStartTime = 0
                        tSlot.measuredEndTime = duration
                        // Records where the window began in the source timeline, as a string
                        // extra.
                        newModel.setExtra("offset", startTime.toString())
                    } else {
                        /**
                         * target slot 与当前slot 有交集
                         */
                        if (tSlot.hit(startTime, endTime)) {

                            Log.d(TAG, "----- slot -- start  -- ${tSlot.mainSegment.classType}")
                            Log.d(TAG, "target Slot startTime = $startTime  endTime =  $endTime")
                            Log.d(TAG, "current startTime = ${tSlot.measuredStartTime}  endTime =  ${tSlot.measuredEndTime}")

                            // 临时变量 用于赋值slot
                            val vSlot = tSlot.mainSegment

                            // Offsets relative to the window start can be negative or beyond
                            // duration before being passed through between(0, duration).
                            val vSlotLeft = tSlot.measuredStartTime - startTime
                            val vSlotRight = tSlot.measuredEndTime - startTime

                            val left = vSlotLeft.between(0, duration)
                            val right = vSlotRight.between(0, duration)

                            NLESegmentAudio.dynamicCast(vSlot)?.apply {
                                // Trims the audio by the part cut off at the front: window
                                // 1000..3000 and slot 500..3500 add 500 to timeClipStart.
                                if (tSlot.measuredStartTime < startTime) timeClipStart += (startTime - tSlot.measuredStartTime)

                                // The added value is negative here, so the same slot lowers
                                // timeClipEnd by 500 for the part past the window end.
                                if (tSlot.measuredEndTime > endTime) timeClipEnd += (endTime - tSlot.measuredEndTime)
                            }

                            tSlot.measuredStartTime = left
                            tSlot.measuredEndTime = right
                            tSlot.startTime = left
                            tSlot.endTime = right

                            if (tempTrack == null) {
                                tempTrack = NLETrack.dynamicCast(track.deepClone())
                                tempTrack!!.clearChildren()
                            }

                            // Runs after the slot's times are rebased, so its filters are measured
                            // against the new startTime.
                            collectVideoSlots(track, tSlot, duration)
                            tempTrack?.addSlot(tSlot)

                            Log.d(TAG, "")

                        }
                    }
                }

                // Filters and effects reach the new track only if a slot created tempTrack;
                // otherwise they are dropped.
                collectFilterTrack(track, startTime, endTime, duration, tempTrack)

                collectEffectTrack(track, startTime, endTime, duration, tempTrack)

                // A track copy is added only when it ended up holding at least one slot.
                if (tempTrack != null && tempTrack!!.sortedSlots.size > 0) {
                    newModel.addTrack(tempTrack)
                }
            }

            checkIsValid(isOnMainTrack, newModel)
            return newModel
        }
        // A null model passes through unchanged.
        return oriModel
    }

    /**
     * Runs after all tracks are collected, on the new model only.
     */
    private fun checkIsValid(isOnMainTrack: Boolean, newModel: NLEModel) {
        /**
         * 如果提取的片段来自主轨
         * 就需要将其他所有main track 上的视频片段删掉
         */
        if (isOnMainTrack) {
            // Only the first main track is examined; video slots marked MEDIA are removed, while
            // the target was marked CAMERA earlier and stays.
            newModel.tracks.firstOrNull { track -> track.mainTrack }?.let { track ->
                track.slots?.forEach { slot ->
                    NLESegmentVideo.dynamicCast(slot.mainSegment)?.apply {
                        if (videoSourceType == VideoSourceType.MEDIA) {
                            track.removeSlot(slot)
                        }
                    }
                }
            }
        }

        /**
         * 有的音频可能会不在开头 可以删掉
         */
        newModel.tracks.filter { track -> track.trackType == NLETrackType.AUDIO }.forEach { track ->
            track.sortedSlots.first()?.let { slot ->
                if (slot.startTime == 0L && slot.measuredStartTime == 0L) return@let
                // An audio track whose earliest slot does not begin at zero on both start fields
                // is removed whole.
                newModel.removeTrack(track)
            }
        }
    }

    /**
     * Empties a cloned track so it carries only what this chain adds back to it.
     */
    private fun NLETrack.clearChildren() {
        this.clearSlot()
        this.clearVideoEffect()
        this.clearFilter()
        this.clearKeyframeSlot()
        this.clearExtra()
    }
    /**
     * 根据 左右值 计算 effect
     */
    private fun collectEffectTrack(
        track: NLETrack,
        startTime: Long,
        endTime: Long,
        duration: Long,
        tempTrack: NLETrack?
    ) {
        track.videoEffects?.forEach { effect ->
            if (effect.hit(startTime, endTime)) {
                // Effects use the same between(0, duration) bounding as slots.
                val effectLeft = effect.measuredStartTime - startTime
                val effectRight = effect.measuredEndTime - startTime

                val left = effectLeft.between(0, duration)
                val right = effectRight.between(0, duration)

                effect.measuredStartTime = left
                effect.measuredEndTime = right
                effect.startTime = left
                effect.endTime = right
                tempTrack?.addVideoEffect(effect)
            }
        }
    }

    /**
     * 根据 左右值 计算 filter
     */
    private fun collectFilterTrack(
        track: NLETrack,
        startTime: Long,
        endTime: Long,
        duration: Long,
        tempTrack: NLETrack?
    ) {
        track.filters?.forEach { filter ->
            if (filter.hit(startTime, endTime)) {
                // 这里的计算方法不一样
                val filterLeft = filter.measuredStartTime - startTime
                val filterRight = filter.measuredEndTime - startTime

                // Only the start is floored and the end capped. With window 1000..3000, a filter
                // at 500..2000 becomes 0..1000 and one at 2500..4000 becomes 1500..2000.
                filter.measuredStartTime = filterLeft.coerceAtLeast(0)
                filter.measuredEndTime = filterRight.coerceAtMost(duration)

                filter.startTime = filter.measuredStartTime
                filter.endTime = filter.measuredEndTime
                tempTrack?.addFilter(filter)
            }
        }
    }

    /**
     * 根据时间截取视频 slot 上的滤镜
     */
    private fun collectVideoSlots(track: NLETrack, tSlot: NLETrackSlot, duration: Long) {
        // Slot-level filters are adjusted only on video tracks.
        if (track.trackType == NLETrackType.VIDEO) {
            tSlot.filters?.forEach { f ->

                val fLeft = f.measuredStartTime - tSlot.startTime
                // Filter times become relative to the slot's start and are bounded by the slot's
                // duration.
                val fRight = f.measuredEndTime - tSlot.startTime

                f.startTime = fLeft.between(0, tSlot.duration)
                f.endTime = fRight.between(0, tSlot.duration)
            }

            tSlot.masks?.forEach { mask ->
                mask.segment?.let {
                    if (it.maskType == "geometric_shape") {
                    }
                }
            }
        }
    }
}
