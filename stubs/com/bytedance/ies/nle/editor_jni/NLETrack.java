// Stand-in for the NLE engine's track (com.bytedance.ies.nle.editor_jni.NLETrack): an ordered list
// of slots with add / insert at index / insert after a slot / remove / find, sorting by start (the
// main track lays its slots end to end in list order), track-level effects, filters and keyframes.
package com.bytedance.ies.nle.editor_jni;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class NLETrack extends NLETimeSpaceNode {
    final ArrayList<NLETrackSlot> slots = new ArrayList<>();
    final ArrayList<NLETrackSlot> videoEffects = new ArrayList<>();
    final ArrayList<NLEFilter> filters = new ArrayList<>();
    final ArrayList<NLETrackSlot> keyframeSlots = new ArrayList<>();
    boolean mainTrack;
    boolean enable = true;
    float volume = 1f;
    int index;
    NLETrackType extraTrackType = NLETrackType.NONE;
    NLETrackType trackType = NLETrackType.NONE;

    public List<NLETrackSlot> getSlots() { return slots; }
    /** The same slots, under the name some callers read them by. */
    public List<NLETrackSlot> getSlotList() { return slots; }

    /** Slots ordered by start time (a copy; the track keeps its own order). */
    public List<NLETrackSlot> getSortedSlots() {
        ArrayList<NLETrackSlot> out = new ArrayList<>(slots);
        out.sort(Comparator.comparingLong(NLETrackSlot::getStartTime));
        return out;
    }

    public void addSlot(NLETrackSlot slot) { if (slot != null) slots.add(slot); }

    public void addSlotAtIndex(NLETrackSlot slot, int index) { addSlotAtIndex(slot, index, false); }

    public void addSlotAtIndex(NLETrackSlot slot, int index, boolean sort) {
        slots.add(Math.max(0, Math.min(index, slots.size())), slot);
        if (sort) timeSort();
    }

    public void addSlotAfterSlot(NLETrackSlot slot, NLETrackSlot after) {
        int i = slots.indexOf(after);
        slots.add(i < 0 ? slots.size() : i + 1, slot);
    }

    public boolean removeSlot(NLETrackSlot slot) { return slots.remove(slot); }
    public void clearSlot() { slots.clear(); }

    public NLETrackSlot getSlotByIndex(int index) {
        List<NLETrackSlot> sorted = getSortedSlots();
        return index >= 0 && index < sorted.size() ? sorted.get(index) : null;
    }

    public int getSlotIndex(NLETrackSlot slot) {
        List<NLETrackSlot> sorted = getSortedSlots();
        for (int i = 0; i < sorted.size(); i++) if (sorted.get(i).getUUID().equals(slot.getUUID())) return i;
        return -1;
    }

    /**
     * Orders the slots by start time. The main track has no gaps: its slots are laid end to end
     * from 0 in list order, each keeping its duration.
     */
    public void timeSort() {
        if (mainTrack) {
            long t = 0;
            for (NLETrackSlot s : slots) {
                long d = s.getDuration();
                s.setStartTime(t);
                s.setEndTime(t + d);
                t += d;
            }
        } else {
            slots.sort(Comparator.comparingLong(NLETrackSlot::getStartTime));
        }
    }

    @Override public long getStartTime() {
        long min = Long.MAX_VALUE;
        for (NLETrackSlot s : slots) min = Math.min(min, s.getStartTime());
        return slots.isEmpty() ? 0 : min;
    }

    @Override public long getEndTime() { return getMaxEnd(); }
    @Override long computedEnd() { return getMaxEnd(); }
    @Override public long getDuration() { return getMaxEnd(); }

    public long getMaxEnd() {
        long max = 0;
        for (NLETrackSlot s : slots) max = Math.max(max, s.getEndTime());
        return max;
    }

    public boolean getMainTrack() { return mainTrack; }
    public void setMainTrack(boolean v) { mainTrack = v; }
    public boolean getEnable() { return enable; }
    public void setEnable(boolean v) { enable = v; }
    public float getVolume() { return volume; }
    public void setVolume(float v) { volume = v; }
    public int getIndex() { return index; }
    public void setIndex(int v) { index = v; }
    public NLETrackType getExtraTrackType() { return extraTrackType; }
    public void setExtraTrackType(NLETrackType v) { extraTrackType = v; }

    /** The kind of track: as set, else the extra type, else the kind of its first slot's segment. */
    public NLETrackType getTrackType() {
        if (trackType != NLETrackType.NONE) return trackType;
        if (extraTrackType != NLETrackType.NONE) return extraTrackType;
        for (NLETrackSlot s : slots) if (s.getMainSegment() != null) return s.getMainSegment().trackKind();
        return NLETrackType.NONE;
    }
    public void setTrackType(NLETrackType v) { trackType = v; }

    /** Effects laid over the whole track, each a slot with an effect segment. */
    public List<NLETrackSlot> getVideoEffects() { return videoEffects; }
    public void addVideoEffect(NLETrackSlot e) { videoEffects.add(e); }
    public void clearVideoEffect() { videoEffects.clear(); }

    public List<NLEFilter> getFilters() { return filters; }
    public void addFilter(NLEFilter f) { filters.add(f); }
    public void clearFilter() { filters.clear(); }

    public List<NLETrackSlot> getKeyframeSlots() { return keyframeSlots; }
    public void clearKeyframeSlot() { keyframeSlots.clear(); }

    @Override public NLEClassType getClassType() { return NLEClassType.TRACK; }

    public static NLETrack dynamicCast(NLENode node) {
        return node instanceof NLETrack ? (NLETrack) node : null;
    }
}
