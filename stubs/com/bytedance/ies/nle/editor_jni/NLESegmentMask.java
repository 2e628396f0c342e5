// Stand-in for the NLE engine's NLESegmentMask (com.bytedance.ies.nle.editor_jni.NLESegmentMask):
// a mask: effect file, shape type, centre, size, rotation, feather, invert kept as given.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentMask extends NLESegment {
    NLEResourceNode effectSDKMask;
    String maskType = "";
    float centerX;
    float centerY;
    float width;
    float height;
    float rotation;
    float feather;
    float roundCorner;
    float aspectRatio = 1f;
    boolean invert;

    public NLEResourceNode getEffectSDKMask() { return effectSDKMask; }
    public void setEffectSDKMask(NLEResourceNode v) { effectSDKMask = v; }
    public String getMaskType() { return maskType; }
    public void setMaskType(String v) { maskType = v; }
    public float getCenterX() { return centerX; }
    public void setCenterX(float v) { centerX = v; }
    public float getCenterY() { return centerY; }
    public void setCenterY(float v) { centerY = v; }
    public float getWidth() { return width; }
    public void setWidth(float v) { width = v; }
    public float getHeight() { return height; }
    public void setHeight(float v) { height = v; }
    public float getRotation() { return rotation; }
    public void setRotation(float v) { rotation = v; }
    public float getFeather() { return feather; }
    public void setFeather(float v) { feather = v; }
    public float getRoundCorner() { return roundCorner; }
    public void setRoundCorner(float v) { roundCorner = v; }
    public float getAspectRatio() { return aspectRatio; }
    public void setAspectRatio(float v) { aspectRatio = v; }
    public boolean getInvert() { return invert; }
    public void setInvert(boolean v) { invert = v; }

    /** The mask's parameters, placed on the slot's frame, as the JSON the effect renderer reads. */
    public String toEffectJson(NLETrackSlot slot) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("maskType", maskType);
        o.addProperty("centerX", centerX + (slot != null ? slot.getTransformX() : 0f));
        o.addProperty("centerY", centerY + (slot != null ? slot.getTransformY() : 0f));
        o.addProperty("width", width * (slot != null ? slot.getScale() : 1f));
        o.addProperty("height", height * (slot != null ? slot.getScale() : 1f));
        o.addProperty("rotation", rotation + (slot != null ? slot.getRotation() : 0f));
        o.addProperty("feather", feather);
        o.addProperty("roundCorner", roundCorner);
        o.addProperty("aspectRatio", aspectRatio);
        o.addProperty("invert", invert);
        return o.toString();
    }
    @Override public NLEResourceNode getResource() { return effectSDKMask; }

    public static NLESegmentMask dynamicCast(NLENode node) { return node instanceof NLESegmentMask ? (NLESegmentMask) node : null; }
}
