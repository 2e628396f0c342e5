/*
 * Orders change entries by changeType, following the declaration order of the NodeChangeType enum
 * constants.
 */
package com.bytedance.ugc.nlerecorder

import com.bytedance.ugc.nlerecorder.diff.NodeChangeInfo

class IncreaseSlotFilterChangeComparator : Comparator<NodeChangeInfo> {
    override fun compare(o: NodeChangeInfo, o1: NodeChangeInfo): Int {
        return compareValues(o.changeType, o1.changeType)
    }
}
