// Stand-in for the NLE engine's resource node (com.bytedance.ies.nle.editor_jni.NLEResourceNode): a media / effect file reference kept as given.
package com.bytedance.ies.nle.editor_jni;

public class NLEResourceNode extends NLENode {
    String resourceFile = "";
    String resourceId = "";
    String resourceName = "";
    NLEResType resourceType = NLEResType.NONE;
    long duration;
    long width;
    long height;

    public String getResourceFile() { return resourceFile; }
    public void setResourceFile(String v) { resourceFile = v; }
    public String getResourceId() { return resourceId; }
    public void setResourceId(String v) { resourceId = v; }
    public String getResourceName() { return resourceName; }
    public void setResourceName(String v) { resourceName = v; }
    public NLEResType getResourceType() { return resourceType; }
    public void setResourceType(NLEResType v) { resourceType = v; }
    public long getDuration() { return duration; }
    public void setDuration(long v) { duration = v; }
    public long getWidth() { return width; }
    public void setWidth(long v) { width = v; }
    public long getHeight() { return height; }
    public void setHeight(long v) { height = v; }
    public static NLEResourceNode dynamicCast(NLENode node) { return node instanceof NLEResourceNode ? (NLEResourceNode) node : null; }
}
