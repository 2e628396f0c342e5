// Stand-in for the NLE engine's model (com.bytedance.ies.nle.editor_jni.NLEModel): the tracks,
// canvas ratio and cover of one edit, with track lookup by slot and the timeline end.
package com.bytedance.ies.nle.editor_jni;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class NLEModel extends NLENode {
    final ArrayList<NLETrack> tracks = new ArrayList<>();
    float canvasRatio = 9f / 16f;
    NLEVideoFrameModel cover;

    public NLEModel() {}


    public List<NLETrack> getTracks() { return tracks; }

    /** Tracks ordered by layer. */
    public List<NLETrack> getSortedTracks() {
        ArrayList<NLETrack> out = new ArrayList<>(tracks);
        out.sort(Comparator.comparingInt(NLETrack::getLayer));
        return out;
    }

    public void addTrack(NLETrack track) { if (track != null) tracks.add(track); }
    public boolean removeTrack(NLETrack track) { return tracks.remove(track); }
    public void clearTrack() { tracks.clear(); }

    public NLETrack getTrackBySlot(NLETrackSlot slot) {
        if (slot == null) return null;
        for (NLETrack t : tracks) for (NLETrackSlot s : t.slots) if (s.getUUID().equals(slot.getUUID())) return t;
        return null;
    }

    public NLETrack getMainTrack() {
        for (NLETrack t : tracks) if (t.getMainTrack()) return t;
        return null;
    }

    /** End of the timeline: the latest slot end over all tracks. */
    public long getMaxTargetEnd() { return getMaxTargetEnd(new VecNLETrackType()); }

    /** Latest slot end over the tracks whose type is not in {@code except}. */
    public long getMaxTargetEnd(VecNLETrackType except) {
        long max = 0;
        for (NLETrack t : tracks) if (!except.contains(t.getTrackType())) max = Math.max(max, t.getMaxEnd());
        return max;
    }

    public long getDuration() { return getMaxTargetEnd(); }

    public float getCanvasRatio() { return canvasRatio; }
    public void setCanvasRatio(float v) { canvasRatio = v; }
    public NLEVideoFrameModel getCover() { return cover; }
    public void setCover(NLEVideoFrameModel v) { cover = v; }

    /** The model as staged for rendering: the model itself. */
    public NLENode getStage() { return this; }

    @Override public NLEClassType getClassType() { return NLEClassType.MODEL; }

    public static NLEModel dynamicCast(NLENode node) {
        return node instanceof NLEModel ? (NLEModel) node : null;
    }
}
