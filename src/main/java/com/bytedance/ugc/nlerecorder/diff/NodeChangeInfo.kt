/*
 * Holds a change type with the original node and the resulting node.
 */
package com.bytedance.ugc.nlerecorder.diff

import com.bytedance.ies.nle.editor_jni.NLENode

data class NodeChangeInfo(
        val changeType: NodeChangeType,
        val oriNode: NLENode,
        val newNode: NLENode
)
