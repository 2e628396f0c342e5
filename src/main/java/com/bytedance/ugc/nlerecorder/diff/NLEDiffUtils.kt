/*
 * Compares two lists of NLE nodes and turns their differences into NodeChangeInfo entries.
 * diffNodes builds the list in no particular order. The two sort methods take such a list and cast
 * its nodes to NLETrack or NLETrackSlot, so that deletes, adds and updates come out in a fixed
 * sequence.
 */
package com.bytedance.ugc.nlerecorder.diff

import com.bytedance.ies.nle.editor_jni.NLEClassType
import com.bytedance.ies.nle.editor_jni.NLENode
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType

object NLEDiffUtils {

    // Matches nodes by uuid; a changed stringId means an update, unmatched new nodes are adds,
    // and original nodes left in the map afterwards are deletes.
    fun diffNodes(newNodes: List<NLENode>,
                  oriNodes: List<NLENode>): List<NodeChangeInfo> {
        val changeList = mutableListOf<NodeChangeInfo>()

        val oriUUidStringIdMap = HashMap<String, String>()
        oriNodes.forEach {
            oriUUidStringIdMap.put(it.uuid, it.stringId)
        }

        // For example, take originals {u1:s1, u2:s2} and new nodes {u1:s1x, u3:s3}. This gives an
        // update for u1, an add for u3 and, after the loop, a delete for u2.
        newNodes.forEach { newNode ->

            val oriStringId = oriUUidStringIdMap[newNode.uuid]
            // The value just read from the map is always in the map when it is non-empty. So this
            // branch is taken only when the uuid is absent or maps to an empty stringId.
            if (oriStringId.isNullOrEmpty() || !oriUUidStringIdMap.containsValue(oriStringId)) {
                changeList.add(NodeChangeInfo(NodeChangeType.CHANGE_TYPE_ADD, newNode, newNode))
            } else {
                if (oriStringId != newNode.stringId) {
                    // The original is looked up by stringId, not by uuid, so the first original
                    // with that stringId is used. If none is found, the method throws.
                    val oriNode = oriNodes.firstOrNull { it.stringId.equals(oriStringId) }
                            ?: throw Exception("ori node not found")
                    changeList.add(
                            NodeChangeInfo(
                                    NodeChangeType.CHANGE_TYPE_UPDATE,
                                    oriNode,
                                    newNode
                            )
                    )
                }
                // Each matched uuid is removed, whether it was updated or unchanged. This leaves
                // only unmatched originals for the delete pass.
                oriUUidStringIdMap.remove(newNode.uuid)
            }

        }

        oriUUidStringIdMap.forEach {
            val oriNode = oriNodes.firstOrNull { oriNode -> oriNode.stringId.equals(it.value) }
                    ?: throw Exception("ori node not found")
            // A delete stores the original node in both fields, just as an add stores the new node
            // twice, so either field can be cast later.
            changeList.add(NodeChangeInfo(NodeChangeType.CHANGE_TYPE_DELETE, oriNode, oriNode))
        }
        return changeList

    }

    // Audio track changes are ordered delete, add, update; other tracks add, delete, update.
    // The combined list is then ordered by track type.
    fun sortTrackChangeInfo(oriInfo: List<NodeChangeInfo>): List<NodeChangeInfo> {

        val audioList = arrayListOf<NodeChangeInfo>()

        oriInfo.forEach {
            // An entry counts as audio if either of its nodes is an audio track.
            if (NLETrack.dynamicCast(it.oriNode).trackType == NLETrackType.AUDIO
                    || NLETrack.dynamicCast(it.newNode).trackType == NLETrackType.AUDIO) {
                audioList.add(it)
            }
        }
        // Minus drops every element equal to one in audioList. Equality is the data-class equality
        // over all three fields.
        val otherList = oriInfo - audioList
        val fixAudioList = audioList.sortedBy { it ->
            when (it.changeType) {
                NodeChangeType.CHANGE_TYPE_DELETE -> 1
                NodeChangeType.CHANGE_TYPE_ADD -> 2
                NodeChangeType.CHANGE_TYPE_UPDATE -> 3
            }
        }

        return otherList.sortedBy {
            when (it.changeType) {
                NodeChangeType.CHANGE_TYPE_DELETE -> 2
                NodeChangeType.CHANGE_TYPE_ADD -> 1
                NodeChangeType.CHANGE_TYPE_UPDATE -> 3
            }
        }.toMutableList().apply {
            addAll(fixAudioList)
        }.sortedBy {
            // sortedBy is stable, so the change-type order set above holds within each track type.
            // Track types that are not listed all share the last key, 7. For example, an audio
            // delete (key 3) goes after a video update (key 1).
            when (NLETrack.dynamicCast(it.oriNode).trackType) {

                NLETrackType.VIDEO -> 1
                NLETrackType.MV -> 2
                NLETrackType.AUDIO -> 3
                NLETrackType.EFFECT -> 5
                NLETrackType.FILTER -> 6
                else -> {
                    7
                }
            }
        }

    }

    /**
     * Within audio slots, deletes come before adds; other slots put adds first, and updates come
     * last either way. Because the sort is stable, equal keys keep their input order.
     */
    fun sortSlotChangeInfo(oriInfo: List<NodeChangeInfo>): List<NodeChangeInfo> {
        return oriInfo.sortedBy {
            // The slot is read from oriNode, which for an add is the new slot itself.
            val isAudioSlot = (NLETrackSlot.dynamicCast(it.oriNode).getMainSegment().getClassType() == NLEClassType.AUDIO)
            when (it.changeType) {
                NodeChangeType.CHANGE_TYPE_DELETE -> if (isAudioSlot) 1 else 2
                NodeChangeType.CHANGE_TYPE_ADD -> if (isAudioSlot) 2 else 1
                NodeChangeType.CHANGE_TYPE_UPDATE -> 3
            }
        }
    }
}
