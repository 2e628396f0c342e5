package belvanex.foundation.io.file

import java.io.File
import java.util.zip.ZipInputStream

/**
 * File system access by path. Failures give false or null rather than exceptions, except where a
 * function says otherwise.
 */
object FileManager {

    val separator: String = File.separator

    fun exists(path: String): Boolean = File(path).exists()

    fun exists(path: FilePathComponent): Boolean = exists(path.component)

    /**
     * Removes a file, or a directory with everything in it. A missing path counts as removed.
     */
    fun remove(path: String): Boolean {
        val file = File(path)
        return !file.exists() || file.deleteRecursively()
    }

    fun remove(path: FilePathComponent): Boolean = remove(path.component)

    fun mkdir(path: String, recursive: Boolean = false): Boolean {
        val dir = File(path)
        return dir.isDirectory || if (recursive) dir.mkdirs() else dir.mkdir()
    }

    /**
     * Creates an empty file (and its parent directories) unless it exists.
     */
    fun touch(path: String): Boolean {
        val file = File(path)
        if (file.exists()) return true
        file.parentFile?.mkdirs()
        return try {
            file.createNewFile()
        } catch (e: java.io.IOException) {
            false
        }
    }

    fun openFileInputStream(path: String): FileInputStream? {
        val file = File(path)
        if (!file.isFile) return null
        return try {
            FileInputStream(java.io.FileInputStream(file))
        } catch (e: java.io.IOException) {
            null
        }
    }

    fun openFileInputStream(path: FilePathComponent): FileInputStream? = openFileInputStream(path.component)

    /**
     * Opens [path] for writing, creating parent directories; [append] keeps what is there.
     */
    fun openFileOutputStream(path: String, append: Boolean = false): FileOutputStream? {
        val file = File(path)
        file.parentFile?.mkdirs()
        return try {
            FileOutputStream(java.io.FileOutputStream(file, append))
        } catch (e: java.io.IOException) {
            null
        }
    }

    fun openFileOutputStream(path: FilePathComponent, append: Boolean = false): FileOutputStream? =
        openFileOutputStream(path.component, append)

    /**
     * Writes [content] as UTF-8, replacing the file when [overwrite] is true and appending
     * otherwise. Returns the number of bytes written, or -1 on failure.
     */
    fun writeFile(path: String, content: String, overwrite: Boolean): Long {
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            val bytes = content.toByteArray(Charsets.UTF_8)
            if (overwrite) file.writeBytes(bytes) else file.appendBytes(bytes)
            bytes.size.toLong()
        } catch (e: java.io.IOException) {
            -1
        }
    }

    /**
     * The whole file as UTF-8 text, or null if it can't be read.
     */
    fun readFile(path: String): String? {
        val file = File(path)
        if (!file.isFile) return null
        return try {
            file.readText(Charsets.UTF_8)
        } catch (e: java.io.IOException) {
            null
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it; read errors are thrown.
     */
    fun inputStreamToString(inputStream: FileInputStream): String {
        try {
            val out = java.io.ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            var len = inputStream.read(buffer, 0, buffer.size)
            while (len >= 0) {
                out.write(buffer, 0, len)
                len = inputStream.read(buffer, 0, buffer.size)
            }
            return out.toString(Charsets.UTF_8.name())
        } finally {
            closeQuietly(inputStream)
        }
    }

    fun file(path: String): FileMeta? {
        val file = File(path)
        return if (file.exists()) meta(file) else null
    }

    /**
     * The direct children of a directory, or null if [path] is not one.
     */
    fun readDir(path: String): List<FileMeta>? = File(path).listFiles()?.map { meta(it) }

    /**
     * Absolute paths of every file below [path], at any depth.
     */
    fun getFileChildrenList(path: String): List<String>? {
        val dir = File(path)
        if (!dir.isDirectory) return null
        return dir.walkTopDown().filter { it.isFile }.map { it.path }.toList()
    }

    fun fileName(path: String): String? = File(path).name.takeIf { it.isNotEmpty() }

    fun renameFile(from: FilePathComponent, to: FilePathComponent): Boolean =
        File(from.component).renameTo(File(to.component))

    /**
     * Moves a file or directory, replacing what is at [destPath].
     */
    fun moveFile(srcPath: String, destPath: String): Boolean {
        val src = File(srcPath)
        if (!src.exists()) return false
        val dest = File(destPath)
        if (dest.exists()) {
            val backup = File(dest.path + "." + System.nanoTime() + ".old")
            if (backup.exists() || !dest.renameTo(backup)) return false
            if (!src.renameTo(dest)) {
                backup.renameTo(dest)
                return false
            }
            backup.deleteRecursively()
            return true
        }
        dest.parentFile?.mkdirs()
        return src.renameTo(dest)
    }

    /**
     * Extracts every entry of the zip into [destDir]. Entries that would land outside it fail the
     * whole unzip.
     */
    fun unzip(zipFilePath: String, destDir: String): Boolean {
        val zipFile = File(zipFilePath)
        if (!zipFile.isFile) return false
        val root = File(destDir).canonicalFile
        return try {
            root.mkdirs()
            ZipInputStream(zipFile.inputStream().buffered()).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    val target = File(root, entry.name).canonicalFile
                    if (!target.path.startsWith(root.path + File.separator)) {
                        throw IOException("zip entry outside target: ${entry.name}")
                    }
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        target.parentFile?.mkdirs()
                        target.outputStream().use { zip.copyTo(it) }
                    }
                    entry = zip.nextEntry
                }
            }
            true
        } catch (e: java.io.IOException) {
            false
        }
    }

    fun closeQuietly(closeable: KnCloseable?) {
        try {
            closeable?.close()
        } catch (ignore: Exception) {
        }
    }

    private fun meta(file: File) = FileMeta(
        file.name,
        FilePathComponent(file.path),
        if (file.isDirectory) FileType.Directory else FileType.File,
        if (file.isDirectory) null else file.length()
    )
}
