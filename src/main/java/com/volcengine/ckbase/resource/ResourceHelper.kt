package com.volcengine.ckbase.resource

import com.volcengine.ckbase.singleton.AppSingleton
import java.io.File

/**
 * Where the bundled resources live once ResInitHelper has copied them out of the APK's assets:
 * "<files dir>/resource", the same layout as the assets' "resource" folder.
 */
object ResourceHelper {

    internal const val RESOURCE_DIR = "resource"

    internal fun getResourcePath(): String =
        File(AppSingleton.getInstance().filesDir, RESOURCE_DIR).absolutePath

    /**
     * Root of the beauty / makeup composer nodes; node names ("beauty_Android_lite", "lip/...")
     * are relative to it.
     */
    fun getComposePath(): String = getResourcePath() + File.separator + "ComposeMakeup.bundle"

    /**
     * Local algorithm models, handed to the effect SDK's resource finder.
     */
    fun getModelPath(): String = getResourcePath() + File.separator + "ModelResource.bundle"
}
