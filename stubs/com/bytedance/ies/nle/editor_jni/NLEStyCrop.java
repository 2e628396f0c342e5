// Stand-in for the NLE engine's NLEStyCrop (com.bytedance.ies.nle.editor_jni.NLEStyCrop):
// crop corners (0..1 coordinates) kept as given.
package com.bytedance.ies.nle.editor_jni;

public class NLEStyCrop extends NLENode {
    float xLeft;
    float yUpper;
    float xRight = 1f;
    float yLower = 1f;
    float xLeftUpper;
    float yLeftUpper;
    float xRightUpper = 1f;
    float yRightUpper;
    float xLeftLower;
    float yLeftLower = 1f;
    float xRightLower = 1f;
    float yRightLower = 1f;

    public float getXLeft() { return xLeft; }
    public void setXLeft(float v) { xLeft = v; }
    public float getYUpper() { return yUpper; }
    public void setYUpper(float v) { yUpper = v; }
    public float getXRight() { return xRight; }
    public void setXRight(float v) { xRight = v; }
    public float getYLower() { return yLower; }
    public void setYLower(float v) { yLower = v; }
    public float getXLeftUpper() { return xLeftUpper; }
    public void setXLeftUpper(float v) { xLeftUpper = v; }
    public float getYLeftUpper() { return yLeftUpper; }
    public void setYLeftUpper(float v) { yLeftUpper = v; }
    public float getXRightUpper() { return xRightUpper; }
    public void setXRightUpper(float v) { xRightUpper = v; }
    public float getYRightUpper() { return yRightUpper; }
    public void setYRightUpper(float v) { yRightUpper = v; }
    public float getXLeftLower() { return xLeftLower; }
    public void setXLeftLower(float v) { xLeftLower = v; }
    public float getYLeftLower() { return yLeftLower; }
    public void setYLeftLower(float v) { yLeftLower = v; }
    public float getXRightLower() { return xRightLower; }
    public void setXRightLower(float v) { xRightLower = v; }
    public float getYRightLower() { return yRightLower; }
    public void setYRightLower(float v) { yRightLower = v; }
    public static NLEStyCrop dynamicCast(NLENode node) { return node instanceof NLEStyCrop ? (NLEStyCrop) node : null; }
}
