package com.bytedance.ugc.nlerecorder.diff

/**
 * What NLEDiffUtils found for a node; DiffModelComparator orders changes by this declaration order.
 */
enum class NodeChangeType {
    CHANGE_TYPE_ADD,
    CHANGE_TYPE_DELETE,
    CHANGE_TYPE_UPDATE
}
