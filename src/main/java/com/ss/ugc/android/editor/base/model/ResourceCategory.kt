package com.ss.ugc.android.editor.base.model

/**
 * A category tab of a resource panel: its shown name and its key.
 */
data class ResourceCategory(val name: String, val key: String)
