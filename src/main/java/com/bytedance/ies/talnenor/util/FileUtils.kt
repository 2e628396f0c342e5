/*
 * File helpers: delete or copy a directory tree, write text to a path whose folders may not exist
 * yet, and unpack a zip into a directory. Each call stands alone, with no shared state.
 */
package com.bytedance.ies.talnenor.util

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object FileUtils {
    fun removeDirectory(dir: File): Boolean = dir.deleteRecursively()

    /** Copies the contents of src into dst (created when missing). */
    fun copyDirToDir(src: File, dst: File): Boolean = src.copyRecursively(dst, overwrite = true)

    @Throws(IOException::class)
    fun writeToFile(json: String, path: String) {
        // Parent folders are made first, so writing to a new nested path doesn't fail for a
        // missing directory.
        File(path).apply { parentFile?.mkdirs() }.writeText(json)
    }

    /** Unpacks zip into dir; entries that would land outside dir are refused. */
    @Throws(IOException::class)
    fun unzip(zip: File, dir: File) {
        dir.mkdirs()
        val root = dir.canonicalFile
        ZipInputStream(zip.inputStream().buffered()).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                val out = File(root, entry.name).canonicalFile
                // Canonical paths resolve ".." and links, so an entry like "../x" lands outside
                // root and is refused. The added separator stops a sibling such as "dir2" from
                // passing a plain prefix test.
                if (!out.path.startsWith(root.path + File.separator)) throw IOException("bad zip entry ${entry.name}")
                if (entry.isDirectory) out.mkdirs() else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { input.copyTo(it) }
                }
                entry = input.nextEntry
            }
        }
    }
}
