/*
 * Orders change entries by the trackType of each entry's newNode, after casting that node with
 * NLETrack.dynamicCast; it does not look at oriNode.
 */
package com.bytedance.ugc.nlerecorder

import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ugc.nlerecorder.diff.NodeChangeInfo

class IncrementRecorderComparator : Comparator<NodeChangeInfo> {
    override fun compare(o: NodeChangeInfo, o1: NodeChangeInfo): Int {
        return compareValues(
            NLETrack.dynamicCast(o.newNode).trackType,
            NLETrack.dynamicCast(o1.newNode).trackType
        );
    }
}
