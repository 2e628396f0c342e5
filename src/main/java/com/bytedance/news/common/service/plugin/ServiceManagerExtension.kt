package com.bytedance.news.common.service.plugin

/**
 * The `serviceManager { }` block: in a Mira plug-in project, service packages allowed besides the
 * plug-in's own package.
 */
open class ServiceManagerExtension {
    var pluginExtraPackages: List<String>? = null
}
