package com.ss.ugc.effectplatform.algorithm

import android.content.Context

/**
 * Resources shipped in the app's assets. Names matching [exclusionPattern] count as absent.
 */
class BuiltInResourceManager(private val appContext: Any?, private val exclusionPattern: String?) {

    /**
     * True when the asset at [path] (e.g. "model/tt_face_v2.0") is there and not excluded.
     */
    fun exists(path: String): Boolean {
        val context = appContext as? Context ?: return false
        val name = path.substringAfterLast('/')
        if (!exclusionPattern.isNullOrEmpty() && Regex(exclusionPattern).matches(name)) return false
        val dir = path.substringBeforeLast('/', "")
        return try {
            context.assets.list(dir)?.contains(name) == true
        } catch (e: java.io.IOException) {
            false
        }
    }
}
