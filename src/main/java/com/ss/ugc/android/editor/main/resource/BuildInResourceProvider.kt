package com.ss.ugc.android.editor.main.resource

import android.content.Context
import com.ss.ugc.android.editor.base.ResourceConfig
import com.ss.ugc.android.editor.base.resource.ResourceItem
import com.ss.ugc.android.editor.base.resource.base.IResourceProvider
import java.io.File

/**
 * The resources built into the app, as [config] names them.
 */
class BuildInResourceProvider(val context: Context, val config: ResourceConfig) : IResourceProvider {

    /**
     * The entries of the "[type]" folder of the bundled resources ("<files dir>/resource", as
     * copied out of the assets), by name: each file or folder is one resource.
     */
    override fun getResourceList(type: String): List<ResourceItem> =
        File(context.filesDir, "resource" + File.separator + type).listFiles().orEmpty()
            .sortedBy { it.name }
            .map { ResourceItem(resourceId = it.name, name = it.name, path = it.absolutePath) }
}
