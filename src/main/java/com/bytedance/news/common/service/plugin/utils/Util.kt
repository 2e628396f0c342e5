/*
 * Rebuilds a jar entry by entry into a new file, either swapping in new bytes for one entry or
 * dropping a set of entries. Both functions read srcFile through JarFile and write to outDir
 * through a JarOutputStream, keeping the source's entry order.
 */
package com.bytedance.news.common.service.plugin.utils

import org.apache.commons.io.IOUtils
import java.io.File
import java.io.FileOutputStream
import java.util.jar.JarEntry
import java.util.jar.JarFile
import java.util.jar.JarOutputStream

fun copyJar(srcFile: File, outDir: File, fileName: String, bytes: ByteArray) {
    // Only the parent directory is created, because outDir is itself opened as the output file.
    outDir.parentFile.mkdirs()
    val jarOutputStream = JarOutputStream(FileOutputStream(outDir))
    val jarFile = JarFile(srcFile)
    jarFile.entries().iterator().forEach {
        // Matching is by exact entry name, such as com/a/Foo.class; if no entry matches, bytes are
        // never written and the output is a plain copy.
        if (it.name == fileName) {
            jarOutputStream.putNextEntry(JarEntry(fileName))
            jarOutputStream.write(bytes)
        } else {
            jarOutputStream.putNextEntry(JarEntry(it.name))
            val inputStream = jarFile.getInputStream(it)
            inputStream.copyTo(jarOutputStream)
            IOUtils.closeQuietly(inputStream)
        }
    }
    jarOutputStream.close()
}

fun copyExceptClass(srcFile: File, outDir: File, classList: Set<String>) {
    outDir.parentFile.mkdirs()
    val jarOutputStream = JarOutputStream(FileOutputStream(outDir))
    val jarFile = JarFile(srcFile)
    jarFile.entries().iterator().forEach {
        if (classList.contains(it.name)) {
            println(String.format("Remove class : %s", it.name))
        } else {
            jarOutputStream.putNextEntry(JarEntry(it.name))
            val inputStream = jarFile.getInputStream(it)
            inputStream.copyTo(jarOutputStream)
            IOUtils.closeQuietly(inputStream)
        }
    }
    jarOutputStream.close()
}
