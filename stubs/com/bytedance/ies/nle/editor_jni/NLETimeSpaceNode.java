// Stand-in for the NLE engine's timed node (com.bytedance.ies.nle.editor_jni.NLETimeSpaceNode):
// start / end in microseconds, layer and transform, kept as given.
package com.bytedance.ies.nle.editor_jni;

public class NLETimeSpaceNode extends NLENode {
    long startTime;
    long endTime;
    // set explicitly, else computed from start / end
    Long measuredStartTime;
    Long measuredEndTime;
    // whether the end was ever set (a slot without one answers its segment's length)
    boolean endSet;
    int layer;
    float transformX;
    float transformY;
    int transformZ;
    float scale = 1f;
    float rotation;
    boolean mirror_X;
    boolean mirror_Y;

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; endSet = true; }
    public long getDuration() { return endTime - startTime; }
    public void setDuration(long duration) { setEndTime(startTime + duration); }
    public long getMeasuredStartTime() { return measuredStartTime != null ? measuredStartTime : startTime; }
    public void setMeasuredStartTime(long v) { measuredStartTime = v; }
    public long getMeasuredEndTime() { return measuredEndTime != null ? measuredEndTime : computedEnd(); }
    public void setMeasuredEndTime(long v) { measuredEndTime = v; }
    long computedEnd() { return endTime; }
    public int getLayer() { return layer; }
    public void setLayer(int layer) { this.layer = layer; }
    public float getTransformX() { return transformX; }
    public void setTransformX(float v) { transformX = v; }
    public float getTransformY() { return transformY; }
    public void setTransformY(float v) { transformY = v; }
    public int getTransformZ() { return transformZ; }
    public void setTransformZ(int v) { transformZ = v; }
    public float getScale() { return scale; }
    public void setScale(float v) { scale = v; }
    public float getRotation() { return rotation; }
    public void setRotation(float v) { rotation = v; }
    public boolean getMirror_X() { return mirror_X; }
    public void setMirror_X(boolean v) { mirror_X = v; }
    public boolean getMirror_Y() { return mirror_Y; }
    public void setMirror_Y(boolean v) { mirror_Y = v; }

    public static NLETimeSpaceNode dynamicCast(NLENode node) {
        return node instanceof NLETimeSpaceNode ? (NLETimeSpaceNode) node : null;
    }
}
