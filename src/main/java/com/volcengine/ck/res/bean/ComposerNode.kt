package com.volcengine.ck.res.bean

import java.util.Objects

/**
 * One adjustable composer node of the recorder: its id, the node path relative to the compose
 * folder, the key of the slider inside the node, and the current intensity. id -1 is the "close"
 * entry. activeType is the default intensity a makeup category gives the option picked in it.
 *
 * Two nodes are equal when id, node and key match whatever their values, so a saved set keeps
 * one entry per slider.
 */
class ComposerNode(
    val id: Int,
    val node: String = "",
    val key: String? = null,
    var value: Float = 0f,
    val activeType: Float = 0f
) {
    override fun equals(other: Any?): Boolean =
        other is ComposerNode && other.id == id && other.node == node && other.key == key

    override fun hashCode(): Int = Objects.hash(id, node, key)
}
