// Stand-in for the NLE engine's NLESegmentFilter (com.bytedance.ies.nle.editor_jni.NLESegmentFilter):
// a filter / adjust effect file with its name and intensity.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentFilter extends NLESegment {
    NLEResourceNode effectSDKFilter;
    String filterName = "";
    float intensity = 1f;

    public NLEResourceNode getEffectSDKFilter() { return effectSDKFilter; }
    public void setEffectSDKFilter(NLEResourceNode v) { effectSDKFilter = v; }
    public String getFilterName() { return filterName; }
    public void setFilterName(String v) { filterName = v; }
    public float getIntensity() { return intensity; }
    public void setIntensity(float v) { intensity = v; }

    @Override public NLEResourceNode getResource() { return effectSDKFilter; }
    @Override NLETrackType trackKind() { return NLETrackType.FILTER; }
    @Override public NLEClassType getClassType() { return NLEClassType.FILTER; }

    public static NLESegmentFilter dynamicCast(NLENode node) { return node instanceof NLESegmentFilter ? (NLESegmentFilter) node : null; }
}
