/*
 * Tests whether a node's measured time range overlaps a query range, by checking endpoints and
 * midpoints against the strict interior of the other range.
 */
package com.bytedance.ugc.nlerecorder.utils

import com.bytedance.ies.nle.editor_jni.NLETimeSpaceNode

fun NLETimeSpaceNode.hit(
        startTime: Long,
        endTime: Long,
): Boolean {
    // Ranges that only touch do not hit: node [0,10] with query [10,20] fails every check.
    // Identical ranges hit only through the midpoint 5.
    return measuredStartTime.contain(startTime, endTime)
            || measuredEndTime.contain(startTime, endTime)
            || startTime.contain(measuredStartTime, measuredEndTime)
            || endTime.contain(measuredStartTime, measuredEndTime)
            || ((startTime + endTime) / 2).contain(measuredStartTime, measuredEndTime)
            || ((measuredStartTime + measuredEndTime) / 2).contain(startTime, endTime)
}

/**
 * Both ends are excluded: for (5,10), the values 5 and 10 are false and 6 through 9 are true.
 */
fun Long.contain(start: Long, end: Long) = this in start + 1 until end

/**
 * Clamps into [min, max]: (-1000L).between(0, 3000) is 0 and 5000L.between(0, 3000) is 3000.
 */
fun Long.between(min: Long, max: Long) = coerceIn(min, max)
