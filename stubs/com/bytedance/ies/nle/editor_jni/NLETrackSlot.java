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
    public void setMainSegment(NLESegment segment) { mainSegment = segment; }

    /** Start plus the segment's speed-adjusted duration. */
    @Override long computedEnd() {
        return startTime + (mainSegment != null ? mainSegment.getDuration() : getDuration());
    }

    public List<NLEMask> getMasks() { return masks; }
    public void addMask(NLEMask m) { masks.add(m); }
    public void removeMask(NLEMask m) { masks.remove(m); }
    public void clearMask() { masks.clear(); }

    public List<NLEFilter> getFilters() { return filters; }
    public void addFilter(NLEFilter f) { filters.add(f); }
    public void removeFilter(NLEFilter f) { filters.remove(f); }
    public void clearFilter() { filters.clear(); }

    public List<NLEVideoEffect> getVideoEffects() { return videoEffects; }
    public void addVideoEffect(NLEVideoEffect e) { videoEffects.add(e); }
    public void removeVideoEffect(NLEVideoEffect e) { videoEffects.remove(e); }
    public void clearVideoEffect() { videoEffects.clear(); }

    public List<NLEVideoAnimation> getVideoAnims() { return videoAnims; }
    public void addVideoAnim(NLEVideoAnimation a) { videoAnims.add(a); }
    public void removeVideoAnim(NLEVideoAnimation a) { videoAnims.remove(a); }
    public void clearVideoAnim() { videoAnims.clear(); }

    public List<NLEChromaChannel> getChromaChannels() { return chromaChannels; }
    public void addChromaChannel(NLEChromaChannel c) { chromaChannels.add(c); }
    public void removeChromaChannel(NLEChromaChannel c) { chromaChannels.remove(c); }
    public void clearChromaChannel() { chromaChannels.clear(); }

    public List<NLETrackSlot> getKeyframes() { return keyframes; }
    public List<String> getKeyframesUUIDList() { return keyframesUUIDList; }
    public void addKeyframe(NLETrackSlot k) {
        keyframes.add(k);
        if (!keyframesUUIDList.contains(k.getUUID())) keyframesUUIDList.add(k.getUUID());
    }
    public void removeKeyframe(NLETrackSlot k) { keyframes.remove(k); keyframesUUIDList.remove(k.getUUID()); }
    public void clearKeyframe() { keyframes.clear(); keyframesUUIDList.clear(); }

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
