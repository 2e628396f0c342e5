// Stand-in for the NLE engine's CutSameConsumer (com.bytedance.ies.nle.editor_jni.CutSameConsumer):
// fills an NLE model from a template's model. A template held as an NLE model is copied (tracks,
// canvas ratio, cover, extras); an LV template model is converted: its media slots become video
// slots of a main track (sub videos on a second track), its text slots text slots of a text
// track, with their times, files, crops and the material id / mutable extras. Anything else is
// refused.
package com.bytedance.ies.nle.editor_jni;

import com.bytedance.ies.cutsameconsumer.templatemodel.TemplateModel;
import com.bytedance.ies.cutsameconsumer.templatemodel.TextSegment;
import com.bytedance.ies.cutsameconsumer.templatemodel.VideoSegment;

public class CutSameConsumer {
    public static void addTalneNor(NLEModel target, Object templateModel) {
        if (templateModel instanceof TemplateModel) {
            addLV(target, (TemplateModel) templateModel);
            return;
        }
        NLEModel source = templateModel instanceof NLEModel ? (NLEModel) templateModel : null;
        if (source == null) throw new IllegalArgumentException("not a template model: " + templateModel);
        NLEModel copy = NLEModel.dynamicCast(source.deepClone());
        target.tracks.addAll(copy.tracks);
        target.canvasRatio = copy.canvasRatio;
        target.cover = copy.cover;
        target.extras.putAll(copy.extras);
    }

    private static void addLV(NLEModel target, TemplateModel lv) {
        if (lv.getCanvasWidth() > 0 && lv.getCanvasHeight() > 0) {
            target.setCanvasRatio((float) lv.getCanvasWidth() / lv.getCanvasHeight());
        }
        NLETrack main = new NLETrack();
        main.setMainTrack(true);
        NLETrack sub = new NLETrack();
        for (VideoSegment s : lv.getVideoSegments()) {
            NLEResourceAV file = new NLEResourceAV();
            file.setResourceFile(s.getPath());
            file.setResourceType("photo".equals(s.getType()) ? NLEResType.IMAGE : NLEResType.VIDEO);
            file.setWidth(s.getWidth());
            file.setHeight(s.getHeight());
            file.setDuration(s.getDuration());
            NLEStyCrop crop = new NLEStyCrop();
            crop.setXLeftUpper((float) s.getCrop().getUpperLeftX());
            crop.setYLeftUpper((float) s.getCrop().getUpperLeftY());
            crop.setXRightUpper((float) s.getCrop().getUpperRightX());
            crop.setYRightUpper((float) s.getCrop().getUpperRightY());
            crop.setXLeftLower((float) s.getCrop().getLowerLeftX());
            crop.setYLeftLower((float) s.getCrop().getLowerLeftY());
            crop.setXRightLower((float) s.getCrop().getLowerRightX());
            crop.setYRightLower((float) s.getCrop().getLowerRightY());
            NLESegmentVideo video = new NLESegmentVideo();
            video.setAVFile(file);
            video.setTimeClipStart(s.getSourceStartTime());
            video.setTimeClipEnd(s.getSourceStartTime() + s.getDuration());
            video.setRewind(s.isReverse());
            video.setVolume(s.getVolume());
            video.setCrop(crop);
            NLETrackSlot slot = slot(video, s.getMaterialId(), s.isMutable(), s.getTargetStartTime(), s.getDuration());
            slot.setScale((float) s.getCropScale());
            (s.isSubVideo() ? sub : main).addSlot(slot);
        }
        target.addTrack(main);
        if (!sub.getSlots().isEmpty()) target.addTrack(sub);
        if (lv.getTextSegments().isEmpty()) return;
        NLETrack texts = new NLETrack();
        for (TextSegment t : lv.getTextSegments()) {
            NLESegmentTextSticker text = new NLESegmentTextSticker();
            text.setContent(t.getText());
            NLETrackSlot slot = slot(text, t.getMaterialId(), t.isMutable(), t.getTargetStartTime(), t.getDuration());
            slot.setRotation((float) t.getRotation());
            texts.addSlot(slot);
        }
        target.addTrack(texts);
    }

    private static NLETrackSlot slot(NLESegment segment, String materialId, boolean mutable, long start, long duration) {
        segment.setExtra("material_id", materialId);
        segment.setExtra("is_mutable", String.valueOf(mutable));
        NLETrackSlot slot = new NLETrackSlot();
        slot.setMainSegment(segment);
        slot.setStartTime(start);
        slot.setEndTime(start + duration);
        return slot;
    }
}
