/*
 * Wraps a TemplateSource as a template resource. prepareSource runs the source's asynchronous
 * preparation, then turns the prepared video and text segments into media and text items plus a
 * new NLEModel built from the template model. initMaterial writes edited items back into the
 * source's segments and rebuilds a model from its template model. A failed preparation releases
 * the source and creates a new one, so a later prepareSource starts fresh. Keyframes in the
 * rebuilt model have their translation halved and their times made relative to each slot's start.
 */
package com.talnenor.solution.source.resource

import android.content.Context
import com.bytedance.ies.talnenor.cut_android.PrepareListener
import com.bytedance.ies.talnenor.cut_android.TemplateSource
import com.bytedance.ies.talnenor.cut_android.mediaItemToVideoSegment
import com.bytedance.ies.talnenor.cut_android.textItemToTextSegment
import com.bytedance.ies.talnenor.cut_android.textSegmentToTextItem
import com.bytedance.ies.talnenor.cut_android.videoSegmentToMediaItem
import com.bytedance.ies.cutsame.util.getMaterialId
import com.bytedance.ies.cutsame.util.getMutable
import com.bytedance.ies.cutsameconsumer.templatemodel.TemplateModel
import com.bytedance.ies.nle.editor_jni.CutSameConsumer
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.talnenor.solution.EffectFetcherConfig
import com.talnenor.solution.source.SourceInfo
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem

class LVTemplateResource(context: Context, val sourceInfo: SourceInfo, effectFetcherConfig: EffectFetcherConfig) :
    TemplateResource(context, sourceInfo, effectFetcherConfig) {

    init {
        // This runs during construction, so templateSource is assigned before any other member can
        // read the lateinit field.
        createTemplateSource()
    }

    internal lateinit var templateSource: TemplateSource

    fun createTemplateSource() {
        LogUtil.d(TAG, "createTemplateSource")
        // Both fetchers come from the base class, so a source recreated after an error reuses the
        // same download and effect fetchers.
        templateSource = TemplateSource(context, cutSource, "", sourceInfo.md5).apply {
            networkFileFetcher = networkFetcherAdapter
            effectResourceFetcher = effectFetcher
        }
    }

    // Copies the scale of each mutable video slot onto the crop scale of the media item with the same material id.
    fun compatibleLVTemplate(list: ArrayList<MediaItem>, model: NLEModel) {
        model.tracks.filter {
            it.trackType == NLETrackType.VIDEO
        }.forEach { nleTrack ->
            val slots = nleTrack.sortedSlots
            // The slot@ label lets return@slot skip only the current slot, not the whole track
            // loop.
            slots.forEach slot@{ nleTrackSlot ->
                val nleSegmentVideo = NLESegmentVideo.dynamicCast(nleTrackSlot.mainSegment) ?: return@slot
                val materialId = nleSegmentVideo.getMaterialId()
                // Slots whose segment reports mutable as the string "false" are skipped, so the
                // matching media items keep their crop scale.
                if (nleSegmentVideo.getMutable() == "false") return@slot
                // find takes the first item with a matching material id, so later items with the
                // same id are not updated. A slot with no matching item is ignored.
                list.find { mediaItem ->
                    mediaItem.materialId == materialId
                }.let { mediaItem ->
                    mediaItem?.apply {
                        cropScale = nleTrackSlot.scale
                    }
                }
            }
        }
    }

    override fun initMaterial(
        mediaItems: List<MediaItem>?,
        textItems: List<TextItem>?,
        nleModel: NLEModel
    ): NLEModel {
        LogUtil.d(TAG, "lv insertItems nleModel: $nleModel")

        // A null list leaves the source's current segments as they are.
        mediaItems?.let {
            templateSource.videoSegments =
                mediaItemToVideoSegment(templateSource.videoSegment, mediaItems, templateSource.templateModel)
        }
        textItems?.let {
            templateSource.textSegments = textItemToTextSegment(textItems)
        }
        val newModel = NLEModel()
        // The returned model is rebuilt from the template model, and the nleModel argument is only
        // logged.
        CutSameConsumer.addTalneNor(newModel, templateSource.templateModel)
        newModel.apply {
            tracks.forEach { nleTrack ->
                if (nleTrack.trackType == NLETrackType.VIDEO && nleTrack.keyframeSlots != null) {
                    for (keyframeSlot in nleTrack.keyframeSlots) {
                        // Translation is halved on every keyframe slot of a video track, so a
                        // transformX of 0.4 becomes 0.2.
                        keyframeSlot.transformX = keyframeSlot.transformX / 2
                        keyframeSlot.transformY = keyframeSlot.transformY / 2
                    }
                }
                nleTrack.slots.forEach { nleTrackSlot ->
                    if (nleTrack.keyframeSlots.size > 0) {
                        // Each slot gets the track keyframe slots whose uuid is in its
                        // keyframesUUIDList. UUIDs with no match are skipped.
                        nleTrackSlot.keyframesUUIDList.forEach { keyframesUUID ->
                            nleTrack.keyframeSlots.find { keyFrameSlot ->
                                keyframesUUID == keyFrameSlot.uuid
                            }?.let { keyFrameSlot ->
                                nleTrackSlot.addKeyframe(keyFrameSlot)
                            }
                        }
                    }
                    // Keyframe start times become relative to the slot. A keyframe at 3000 in a
                    // slot that starts at 1000 ends up at 2000.
                    nleTrackSlot.keyframes.forEach { keyframeTime ->
                        keyframeTime.startTime = keyframeTime.startTime - nleTrackSlot.startTime
                    }
                }
                // The track-level keyframe slots are cleared after they have been attached to
                // their slots.
                nleTrack.clearKeyframeSlot()
            }
        }
        return newModel
    }

    override fun prepareSource(listener: ResourcePrepareListener) {
        LogUtil.d(TAG, "lv prepareSource")

        templateSource.addPrepareListener(object : PrepareListener {
            override fun onError(errorCode: Int, msg: String) {
                LogUtil.e(TAG, "lv prepare error message: $msg")

                // The failed source is released and replaced before the caller hears of the error,
                // so a retry started from onError uses the new source.
                templateSource.releaseObject()
                createTemplateSource()
                listener.onError(errorCode, msg)
                templateSource.removePrepareListener(this)
            }

            override fun onPreSuccess(model: TemplateModel) {}

            override fun onProgress(progress: Float, msg: String) {
                LogUtil.d(TAG, "lv prepare onProgress: $progress")
                listener.onProgress(progress)
            }

            override fun onSuccess(model: TemplateModel) {
                LogUtil.w(TAG, "lv prepare success")
                val mediaItems = videoSegmentToMediaItem(templateSource.videoSegment)
                val textItems = textSegmentToTextItem(templateSource.textSegments)
                val nleModel = NLEModel()
                CutSameConsumer.addTalneNor(nleModel, model)
                // Crop scales from the model built on the prepared template are copied onto the
                // new media items before they are handed on.
                compatibleLVTemplate(mediaItems, nleModel)
                listener.onSuccess(mediaItems, textItems, nleModel)
                // The listener removes itself on success or error, so each prepareSource call
                // reports at most one final result.
                templateSource.removePrepareListener(this)
            }
        })
        templateSource.prepareAsync()
    }

    override fun release() {
        templateSource.releaseObject()
    }
}
