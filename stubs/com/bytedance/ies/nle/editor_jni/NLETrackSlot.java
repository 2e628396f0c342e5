// Stand-in for the NLE engine's track slot (com.bytedance.ies.nle.editor_jni.NLETrackSlot): a clip
// on a track, holding its main segment and what is applied to it (masks, filters, effects,
// animations, chroma, matting, keyframes, transition), all kept as given. Its measured end is the
// start plus the segment's (speed-adjusted) duration.
package com.bytedance.ies.nle.editor_jni;

import java.util.ArrayList;
import java.util.List;

public class NLETrackSlot extends NLETimeSpaceNode {
    NLESegment mainSegment;
    final ArrayList<NLEMask> masks = new ArrayList<>();
    final ArrayList<NLEFilter> filters = new ArrayList<>();
    final ArrayList<NLEVideoEffect> videoEffects = new ArrayList<>();
    final ArrayList<NLEVideoAnimation> videoAnims = new ArrayList<>();
    final ArrayList<NLEChromaChannel> chromaChannels = new ArrayList<>();
    final ArrayList<NLETrackSlot> keyframes = new ArrayList<>();
    final ArrayList<String> keyframesUUIDList = new ArrayList<>();
    NLEFilter audioFilter;
    NLEAIMatting aiMatting;
    NLEAutoFillFrame autoFillFrame;
    NLESegmentTransition endTransition;

    public NLESegment getMainSegment() { return mainSegment; }
    private float absSpeed = 1f;
    private float speed = 1f;
    public float getAbsSpeed() { return absSpeed; }
    public void setAbsSpeed(float v) { absSpeed = v; }
    public float getSpeed() { return speed; }
    public void setSpeed(float v) { speed = v; }
    public void setMainSegment(NLESegment segment) { mainSegment = segment; }

    /** Start plus the segment's speed-adjusted duration; a segment of no length of its own (sticker, filter, effect) ends with the slot. */
    @Override long computedEnd() {
        long segmentDuration = mainSegment != null ? mainSegment.getDuration() : 0;
        return startTime + (segmentDuration > 0 ? segmentDuration : getDuration());
    }

    /** End minus start; a slot whose end was never set lasts its segment's length. */
    @Override public long getDuration() {
        return endSet || mainSegment == null ? super.getDuration() : mainSegment.getDuration();
    }

    public List<NLEMask> getMasks() { return masks; }

    public List<NLEFilter> getFilters() { return filters; }
    public void addFilter(NLEFilter f) { filters.add(f); }

    public List<NLEVideoEffect> getVideoEffects() { return videoEffects; }

    public List<NLEVideoAnimation> getVideoAnims() { return videoAnims; }

    public List<NLEChromaChannel> getChromaChannels() { return chromaChannels; }
    public void addChromaChannel(NLEChromaChannel c) { chromaChannels.add(c); }

    public List<NLETrackSlot> getKeyframes() { return keyframes; }
    public List<String> getKeyframesUUIDList() { return keyframesUUIDList; }
    public void addKeyframe(NLETrackSlot k) {
        keyframes.add(k);
        if (!keyframesUUIDList.contains(k.getUUID())) keyframesUUIDList.add(k.getUUID());
    }

    public NLEFilter getAudioFilter() { return audioFilter; }
    public void setAudioFilter(NLEFilter f) { audioFilter = f; }
    public NLEAIMatting getAiMatting() { return aiMatting; }
    public void setAiMatting(NLEAIMatting m) { aiMatting = m; }
    public NLEAutoFillFrame getAutoFillFrame() { return autoFillFrame; }
    public void setAutoFillFrame(NLEAutoFillFrame f) { autoFillFrame = f; }
    public NLESegmentTransition getEndTransition() { return endTransition; }
    public void setEndTransition(NLESegmentTransition t) { endTransition = t; }

    @Override public NLEClassType getClassType() { return NLEClassType.SLOT; }

    public static NLETrackSlot dynamicCast(NLENode node) {
        return node instanceof NLETrackSlot ? (NLETrackSlot) node : null;
    }
}
