// Stand-in for the NLE engine's NLEPoint (com.bytedance.ies.nle.editor_jni.NLEPoint):
// a 2-D point.
package com.bytedance.ies.nle.editor_jni;

public class NLEPoint extends NLENode {
    float x;
    float y;

    public float getX() { return x; }
    public void setX(float v) { x = v; }
    public float getY() { return y; }
    public void setY(float v) { y = v; }

    public NLEPoint() {}
    public NLEPoint(float x, float y) { this.x = x; this.y = y; }

    public static NLEPoint dynamicCast(NLENode node) { return node instanceof NLEPoint ? (NLEPoint) node : null; }
}
