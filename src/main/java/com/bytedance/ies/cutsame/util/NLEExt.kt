/*
 * Each function only forwards to the extension property of the same name, so reads and writes go
 * to the same node or track storage as that property.
 */
package com.bytedance.ies.cutsame.util

import com.bytedance.ies.nle.editor_jni.NLENode
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.talnenor.util.materialId
import com.bytedance.ies.talnenor.util.mutable
import com.bytedance.ies.talnenor.util.vETrackType

/**
 * Function forms of the template extras kept on NLE nodes (com.bytedance.ies.talnenor.util).
 */
fun NLENode.getMaterialId(): String = materialId

fun NLENode.setMaterialId(value: String) {
    materialId = value
}

fun NLENode.getMutable(): String = mutable

fun NLETrack.setVETrackType(value: String) {
    vETrackType = value
}
