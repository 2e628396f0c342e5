// Stand-in for the NLE engine's NLESegmentComposerFilter (com.bytedance.ies.nle.editor_jni.NLESegmentComposerFilter):
// a composer (beauty) filter: node paths, tags and node key/value pairs kept as given.
package com.bytedance.ies.nle.editor_jni;

import java.util.ArrayList;
import java.util.List;

public class NLESegmentComposerFilter extends NLESegmentFilter {
    final ArrayList<String> nodePaths = new ArrayList<>();
    final ArrayList<String> effectTags = new ArrayList<>();
    final ArrayList<NLEEffectNodeKeyValuePair> effectNodeKeyValuePairs = new ArrayList<>();

    public List<String> getNodePaths() { return nodePaths; }
    public List<String> getEffectTags() { return effectTags; }
    public List<NLEEffectNodeKeyValuePair> getEffectNodeKeyValuePairs() { return effectNodeKeyValuePairs; }


    public static NLESegmentComposerFilter dynamicCast(NLENode node) { return node instanceof NLESegmentComposerFilter ? (NLESegmentComposerFilter) node : null; }
}
