package com.bytedance.ies.cutsame.util

import java.io.File

object FileUtils {
    private val IMAGE_SUFFIXES = listOf(".png", ".jpg", ".jpeg", ".webp")

    /** The first image file (by name) in dir, or dir itself when it holds none. */
    fun findImageFilePath(dir: String): String =
        File(dir).listFiles()?.filter { f -> IMAGE_SUFFIXES.any { f.name.lowercase().endsWith(it) } }
            ?.minByOrNull { it.name }?.absolutePath ?: dir
}
