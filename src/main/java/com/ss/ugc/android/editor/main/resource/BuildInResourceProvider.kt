package com.ss.ugc.android.editor.main.resource

import android.content.Context
import com.ss.ugc.android.editor.base.ResourceConfig
import com.ss.ugc.android.editor.base.resource.base.IResourceProvider

/**
 * The resources built into the app, as [config] names them.
 */
class BuildInResourceProvider(val context: Context, val config: ResourceConfig) : IResourceProvider
