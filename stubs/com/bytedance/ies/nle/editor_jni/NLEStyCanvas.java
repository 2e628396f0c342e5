// Stand-in for the NLE engine's NLEStyCanvas (com.bytedance.ies.nle.editor_jni.NLEStyCanvas):
// the canvas behind a clip: type, colours, image, blur.
package com.bytedance.ies.nle.editor_jni;

public class NLEStyCanvas extends NLENode {
    NLECanvasType type = NLECanvasType.COLOR;
    long color;
    long startColor;
    long endColor;
    NLEResourceNode image;
    float blurRadius;

    public NLECanvasType getType() { return type; }
    public void setType(NLECanvasType v) { type = v; }
    public long getColor() { return color; }
    public void setColor(long v) { color = v; }
    public long getStartColor() { return startColor; }
    public void setStartColor(long v) { startColor = v; }
    public long getEndColor() { return endColor; }
    public void setEndColor(long v) { endColor = v; }
    public NLEResourceNode getImage() { return image; }
    public void setImage(NLEResourceNode v) { image = v; }
    public float getBlurRadius() { return blurRadius; }
    public void setBlurRadius(float v) { blurRadius = v; }
    public static NLEStyCanvas dynamicCast(NLENode node) { return node instanceof NLEStyCanvas ? (NLEStyCanvas) node : null; }
}
