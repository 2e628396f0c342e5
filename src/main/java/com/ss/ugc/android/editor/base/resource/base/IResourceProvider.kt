package com.ss.ugc.android.editor.base.resource.base

import com.ss.ugc.android.editor.base.resource.ResourceItem

/**
 * Where the editor's panels get their resources (effects, stickers, fonts…), handed over through
 * EditorConfig.
 */
interface IResourceProvider {
    /** The resources of [type] (a panel's list: "video_mask", filters …), in list order. */
    fun getResourceList(type: String): List<ResourceItem>
}
