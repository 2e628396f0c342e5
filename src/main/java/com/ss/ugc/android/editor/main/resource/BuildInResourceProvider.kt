package com.ss.ugc.android.editor.main.resource

import android.content.Context
import com.ss.ugc.android.editor.base.ResourceConfig
import com.ss.ugc.android.editor.base.resource.ResourceItem
import com.ss.ugc.android.editor.base.resource.base.IResourceProvider

/**
 * The resources built into the app, as [config] names them.
 */
class BuildInResourceProvider(val context: Context, val config: ResourceConfig) : IResourceProvider {
    /** The files of the app's assets folder [type], each a resource named after its file. */
    override fun getResourceList(type: String): List<ResourceItem> =
        context.assets.list(type).orEmpty().sorted().map {
            ResourceItem(resourceId = "$type/$it", name = it.substringBeforeLast('.'), path = "file:///android_asset/$type/$it")
        }
}
