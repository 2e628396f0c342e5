package com.ss.ugc.android.editor.base.resource.base

import com.ss.ugc.android.editor.base.resource.ResourceItem

/**
 * Where the editor's panels get their resources (effects, stickers, fonts…), handed over through
 * EditorConfig.
 */
interface IResourceProvider {
    /** The resources of [type] ("filter", "video_effect", "sticker", "video_mask" …); empty when there are none. */
    fun getResourceList(type: String): List<ResourceItem>
}
