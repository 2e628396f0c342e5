package com.bytedance.ies.talnenor.cut_android

import com.ss.android.ugc.cut_log.LogUtil

/**
 * Loads each library with System.loadLibrary. A library that is not packaged is logged and
 * skipped, so the others are still tried.
 */
class DefaultTemplateNativeLibsLoader : ITemplateNativeLibsLoader {
    override fun loadLib(libs: List<String>) {
        libs.forEach { lib ->
            try {
                System.loadLibrary(lib)
            } catch (e: UnsatisfiedLinkError) {
                LogUtil.w("cut.TemplateSDK", "library $lib not loaded: ${e.message}")
            }
        }
    }
}
