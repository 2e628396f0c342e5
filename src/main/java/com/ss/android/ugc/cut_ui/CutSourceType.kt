package com.ss.android.ugc.cut_ui

/**
 * Where a template comes from; desc is what a saved workspace's metadata records.
 */
enum class CutSourceType(val desc: String) {
    URL("url"),
    FILE("file"),
    WORKSPACE("workspace")
}
