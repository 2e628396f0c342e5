package com.ss.ugc.android.editor.base.resource

/**
 * A resource of a panel list: its id, name, local path and icon.
 */
data class ResourceItem(
    var resourceId: String = "",
    var name: String = "",
    var path: String = "",
    var icon: String = ""
)
