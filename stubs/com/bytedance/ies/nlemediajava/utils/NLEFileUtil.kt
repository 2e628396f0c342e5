// Stand-in for the NLE media library's file helper (com.bytedance.ies.nlemediajava.utils.NLEFileUtil).
package com.bytedance.ies.nlemediajava.utils

import java.io.File

object NLEFileUtil {
    /** The absolute path of a font file that exists, else null. */
    @JvmStatic
    fun getAbsoluteFontPath(fontPath: String?): String? {
        if (fontPath.isNullOrEmpty()) return null
        val file = File(fontPath)
        return if (file.exists()) file.absolutePath else null
    }
}
