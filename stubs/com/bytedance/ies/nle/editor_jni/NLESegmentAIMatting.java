// Stand-in for the NLE engine's NLESegmentAIMatting (com.bytedance.ies.nle.editor_jni.NLESegmentAIMatting):
// AI matting work space and clip range.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentAIMatting extends NLESegment {
    String workSpace = "";
    long aiMattingCilpStart;
    long aiMattingCilpEnd;

    public String getWorkSpace() { return workSpace; }
    public void setWorkSpace(String v) { workSpace = v; }
    public long getAiMattingCilpStart() { return aiMattingCilpStart; }
    public void setAiMattingCilpStart(long v) { aiMattingCilpStart = v; }
    public long getAiMattingCilpEnd() { return aiMattingCilpEnd; }
    public void setAiMattingCilpEnd(long v) { aiMattingCilpEnd = v; }
    public static NLESegmentAIMatting dynamicCast(NLENode node) { return node instanceof NLESegmentAIMatting ? (NLESegmentAIMatting) node : null; }
}
