// Stand-in for the Mira plug-in framework's Gradle extension (com.bytedance.mira.plugin), which no
// registry serves: it keeps the package name a Mira plug-in project sets.
package com.bytedance.mira.plugin

open class MiraPluginExtension {
    var packageName: String = ""
}
