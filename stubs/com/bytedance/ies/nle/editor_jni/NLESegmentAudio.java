// Stand-in for the NLE engine's NLESegmentAudio (com.bytedance.ies.nle.editor_jni.NLESegmentAudio):
// audio file, clip range, speed, volume and fades kept as given; duration is the clip range over speed.
package com.bytedance.ies.nle.editor_jni;

import java.util.ArrayList;
import java.util.List;

public class NLESegmentAudio extends NLESegment {
    NLEResourceAV aVFile;
    NLEResourceAV reversedAVFile;
    long timeClipStart;
    long timeClipEnd;
    float absSpeed = 1f;
    float volume = 1f;
    boolean keepTone;
    boolean enableAudio = true;
    boolean rewind;
    long fadeInLength;
    long fadeOutLength;
    final ArrayList<NLEPoint> curveSpeedPoints = new ArrayList<>();

    public NLEResourceAV getAVFile() { return aVFile; }
    public void setAVFile(NLEResourceAV v) { aVFile = v; }
    public NLEResourceAV getReversedAVFile() { return reversedAVFile; }
    public void setReversedAVFile(NLEResourceAV v) { reversedAVFile = v; }
    public long getTimeClipStart() { return timeClipStart; }
    public void setTimeClipStart(long v) { timeClipStart = v; }
    public long getTimeClipEnd() { return timeClipEnd; }
    public void setTimeClipEnd(long v) { timeClipEnd = v; }
    public float getAbsSpeed() { return absSpeed; }
    public void setAbsSpeed(float v) { absSpeed = v; }
    public float getVolume() { return volume; }
    public void setVolume(float v) { volume = v; }
    public boolean getKeepTone() { return keepTone; }
    public void setKeepTone(boolean v) { keepTone = v; }
    public boolean getEnableAudio() { return enableAudio; }
    public void setEnableAudio(boolean v) { enableAudio = v; }
    public boolean getRewind() { return rewind; }
    public void setRewind(boolean v) { rewind = v; }
    public long getFadeInLength() { return fadeInLength; }
    public void setFadeInLength(long v) { fadeInLength = v; }
    public long getFadeOutLength() { return fadeOutLength; }
    public void setFadeOutLength(long v) { fadeOutLength = v; }
    public List<NLEPoint> getCurveSpeedPoints() { return curveSpeedPoints; }

    public float getSpeed() { return absSpeed; }
    public void setSpeed(float v) { absSpeed = v; }
    public void addSegCurveSpeedPoint(NLEPoint p) { curveSpeedPoints.add(p); }
    public void clearSegCurveSpeedPoint() { curveSpeedPoints.clear(); }
    public void clearCurveSpeedPoint() { curveSpeedPoints.clear(); }
    public List<NLEPoint> getSeqCurveSpeedPoints() { return curveSpeedPoints; }
    /** Mean speed of the curve (its points' y values); 1 without a curve. */
    public double getCurveAveSpeed() {
        if (curveSpeedPoints.isEmpty()) return 1.0;
        double sum = 0;
        for (NLEPoint p : curveSpeedPoints) sum += p.getY();
        return sum / curveSpeedPoints.size();
    }
    /** The clip range played at the constant speed times the curve's mean speed. */
    @Override public long getDuration() {
        double s = absSpeed * getCurveAveSpeed();
        return (long) ((timeClipEnd - timeClipStart) / (s > 0 ? s : 1.0));
    }
    @Override public NLEResourceNode getResource() { return aVFile; }
    @Override NLETrackType trackKind() { return NLETrackType.AUDIO; }
    @Override public NLEClassType getClassType() { return NLEClassType.AUDIO; }

    public static NLESegmentAudio dynamicCast(NLENode node) { return node instanceof NLESegmentAudio ? (NLESegmentAudio) node : null; }
}
