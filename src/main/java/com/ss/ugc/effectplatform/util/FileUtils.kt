/*
 * Wraps FileManager with file helpers: recursive size totals, buffered stream copies with progress
 * and optional MD5, file hashing, path-string edits, a rename with fallback, zip extraction and a
 * delete that leaves a renamed leftover. unzip ties the others together. It extracts into a
 * sibling "_tmp" directory and writes a tag file listing the extracted children. It then moves
 * that directory onto the target, using rename and delete to clean up on failure. copyStream and
 * copyStreamAndGetMd5 close the sink but never the source, while getFileMd5 closes the stream it
 * reads.
 */
package com.ss.ugc.effectplatform.util

import belvanex.foundation.concurrent.clock.DefaultClock
import belvanex.foundation.encryption.MD5
import belvanex.foundation.io.file.FileInputStream
import belvanex.foundation.io.file.FileManager
import belvanex.foundation.io.file.FileOutputStream
import belvanex.foundation.io.file.FilePathComponent
import belvanex.foundation.io.file.FileType
import belvanex.foundation.logger.Logger

object FileUtils {

    /**
     * Chunk size in bytes for the two copy loops; getFileMd5 uses its own 1024-byte buffer.
     */
    private const val BUFFER_SIZE = 8192

    /**
     * 根据path计算获得文件大小，若为文件夹，则递归计算其内部文件的总大小
     * @param folderPath 文件路径
     * @return 文件大小
     */
    fun getFileSize(folderPath: String?): Long {
        var totalSize: Long = 0
        if (folderPath != null) {
            val fileMeta = FileManager.file(folderPath)
            if (fileMeta != null) {
                if (fileMeta.type === FileType.Directory) {
                    val childList = FileManager.readDir(folderPath)
                    if (childList != null) {
                        for (child in childList) {
                            // Subdirectories are summed by recursing on their absolute path, and a
                            // file whose size is null counts as 0.
                            totalSize += if (child.type === FileType.Directory) getFileSize(child.absolutePath.component) else child.size ?: 0
                        }
                    }
                } else if (fileMeta.size != null) {
                    // A missing path, a null path or a file with null size all fall through and
                    // return 0.
                    totalSize = fileMeta.size as Long
                }
            }
        }
        return totalSize
    }

    /**
     * 将stream写入文件
     * @param outFilePath 文件路径
     * @param inputStream 文件流
     * @param contentLength 文件大小
     * @param onProgressCallback 进度回调
     * @return 0
     */
    fun streamToFile(outFilePath: String, inputStream: FileInputStream, contentLength: Long = 0, onProgressCallback: ((progress: Int, contentLength: Long) -> Unit)? = null): Long {
        // If no output stream can be opened, nothing is written; the method returns 0 either way,
        // not the byte count from copyStream.
        val outputStream = FileManager.openFileOutputStream(outFilePath)
        outputStream?.let {
            copyStream(inputStream, it, contentLength, onProgressCallback)
        }
        return 0
    }

    /**
     * 将source中内容写入到sink
     * @param source inputStream
     * @param sink outputStream
     * @param contentLength contentLength
     * @param onProgressCallback onProgressCallback
     * @return 写入的字节数
     */
    fun copyStream(source: FileInputStream, sink: FileOutputStream, contentLength: Long = 0, onProgressCallback: ((progress: Int, contentLength: Long) -> Unit)? = null): Long {
        val buffer = ByteArray(BUFFER_SIZE)
        // The loop runs while read returns a positive count, so a return of 0 or -1 ends the copy.
        var bytesRead: Int = source.read(buffer, 0, BUFFER_SIZE)
        var totalLen: Long = 0
        try {
            while (bytesRead > 0) {
                sink.write(buffer, 0, bytesRead)
                totalLen += bytesRead
                // Progress is only reported while below a known positive length. For example, with
                // contentLength 20000, the first 8192 bytes give 8192/20000*100 = 40.96, reported
                // as 40. Reaching or passing the length, or a length of 0, reports nothing here.
                if (totalLen < contentLength && contentLength > 0) {
                    onProgressCallback?.invoke(((totalLen.toFloat() / contentLength) * 100).toInt(), contentLength)
                }
                bytesRead = source.read(buffer, 0, BUFFER_SIZE)
            }
            // 100 is reported exactly once after the loop, even when contentLength was 0 or the
            // stream ended early.
            onProgressCallback?.invoke(100, contentLength)
            sink.flush()
        } finally {
            // The sink is closed here even when a write throws; the source stays open for the
            // caller to close.
            sink.close()
        }
        return totalLen
    }


    /**
     * 将source中内容写入到sink, 并计算文件md5值
     * @param source inputStream
     * @param sink outputStream
     * @param contentLength contentLength
     * @param onProgressCallback onProgressCallback
     * @return md5值
     */
    fun copyStreamAndGetMd5(source: FileInputStream, sink: FileOutputStream, contentLength: Long = 0, onProgressCallback: ((progress: Int, contentLength: Long) -> Unit)? = null): String {
        val md5 = MD5()
        val buffer = ByteArray(BUFFER_SIZE)
        var bytesRead: Int = source.read(buffer, 0, BUFFER_SIZE)
        var totalLen: Long = 0
        try {
            while (bytesRead > 0) {
                sink.write(buffer, 0, bytesRead)
                totalLen += bytesRead
                // The digest is fed the same bytes that were just written, so the hash matches the
                // written content.
                md5.update(buffer, 0, bytesRead)
                if (totalLen < contentLength && contentLength > 0) {
                    onProgressCallback?.invoke(((totalLen.toFloat() / contentLength) * 100).toInt(), contentLength)
                }
                bytesRead = source.read(buffer, 0, BUFFER_SIZE)
            }
            onProgressCallback?.invoke(100, contentLength)
            sink.flush()
        } finally {
            sink.close()
        }
        // The digest is taken only after the loop finished without throwing and the sink was
        // closed.
        val md5Str = md5.digest().hex
        return md5Str
    }

    /**
     * 获取文件md5
     * @param source inputStream
     * @return String md5值
     */
    fun getFileMd5(source: FileInputStream): String? {
        val md5 = MD5()
        val buffer = ByteArray(1024)
        var bytesRead: Int = source.read(buffer, 0, 1024)
        while (bytesRead > 0) {
            md5.update(buffer, 0, bytesRead)
            bytesRead = source.read(buffer, 0, 1024)
        }
        val md5Str = md5.digest().hex
        // Unlike the copy methods, this closes the source it was given.
        source.close()
        return md5Str
    }

    /**
     * Returns null when FileManager cannot open the path.
     */
    fun getFileMd5(filePath: String): String? {
        val fileInputStream = FileManager.openFileInputStream(filePath)
        fileInputStream?.let {
            return getFileMd5(it)
        }
        return null
    }

    /**
     * 获取文件的父级目录
     * @param filePath 文件路径
     * @return 父级目录
     */
    fun getParentDir(filePath: String?): String? {
        if (filePath != null) {
            // With separator "/", "a/b/c.txt" gives "a/b", "/x" gives "", and a path with no
            // separator gives null.
            val index = filePath.lastIndexOf(FileManager.separator)
            return if (index < 0) {
                null
            } else filePath.substring(0, index)
        }
        return null
    }

    /**
     * 给路径添加后缀
     * @param originPath 原路径
     * @param suffix 后缀
     * @return 添加后缀后的路径
     */
    fun addPathSuffix(originPath: String?, suffix: String): String? {
        return if (originPath != null) {
            if (originPath.endsWith(FileManager.separator)) {
                // A trailing separator is kept at the end, so "dir/" with "_tmp" becomes
                // "dir_tmp/".
                originPath.dropLast(1) + suffix + FileManager.separator
            } else {
                originPath + suffix
            }
        } else {
            null
        }
    }

    /**
     * 重命名文件或文件夹
     * @param originPath 原路径
     * @param destPath 目标路径
     * @param deleteAfterRename 如果moveFile失败，是否改用renameFile再尝试
     * @return 是否成功
     */
    fun rename(originPath: String?, destPath: String, deleteAfterRename: Boolean = false): Boolean {
        if (originPath != null) {
            // moveFile is tried first; renameFile is tried only when moveFile fails and
            // deleteAfterRename is true, and its result is returned.
            val isMoveSuc = FileManager.moveFile(originPath, destPath)
            return if (!isMoveSuc) {
                if (deleteAfterRename) {
                    FileManager.renameFile(
                        FilePathComponent(originPath),
                        FilePathComponent(destPath)
                    )
                } else {
                    false
                }
            } else {
                true
            }
        }
        return false
    }

    /**
     * 解压zip文件
     * @param zipFilePath 文件路径
     * @param unzipFileFolderPath unzip 路径
     * @return 是否成功
     */
    fun unzip(zipFilePath: String, unzipFileFolderPath: String): Boolean {
        if (zipFilePath.isBlank() || unzipFileFolderPath.isBlank()) {
            return false
        }
        // For "/x/effect" the extraction target is "/x/effect_tmp", so a partial extraction never
        // sits at the final path.
        val tmpFilePath = addPathSuffix(unzipFileFolderPath, "_tmp")
        if (tmpFilePath.isNullOrBlank()) {
            return false
        }
        try {
            // Clears leftovers of an earlier attempt before extracting.
            delete(tmpFilePath)
            val unzipRes = FileManager.unzip(zipFilePath, tmpFilePath)
            if (!unzipRes) {
                delete(tmpFilePath)
                return false
            }
            var childrenRelativePaths: List<String>?
            // 写入子目录信息
            val currentTime: Long = DefaultClock.currentTimeMillis
            // The tag file is created inside the temporary directory, so it moves along with the
            // extracted content.
            val tagFilePath = tmpFilePath.joinFileSeperator() + "effect_platform_children.tag"
            try {
                childrenRelativePaths = FileManager.getFileChildrenList(tmpFilePath)?.
                    map {
                        // Stripping the temporary prefix keeps the listed paths valid after the
                        // directory is renamed to its final name.
                        it.removePrefix(tmpFilePath)
                    }
                childrenRelativePaths?.let {
                    // joinToString uses its default ", " separator.
                    val childrenRelativePathsStr = it.joinToString()
                    FileManager.writeFile(tagFilePath, childrenRelativePathsStr, true)
                }
                Logger.d("writeEffect", "write effect: $tmpFilePath children count: ${childrenRelativePaths?.size} time cost: ${DefaultClock.currentTimeMillis - currentTime} ms")
            } catch (e: Exception) {
                // A failed tag write is not fatal: the partial tag file is removed and extraction
                // still succeeds.
                Logger.e("writeEffect", "write effect: $tmpFilePath children tag file failed!", e)
                FileManager.remove(tagFilePath)
            }
            // false disables the renameFile fallback, so only moveFile is tried.
            val renameRes = rename(tmpFilePath, unzipFileFolderPath, false)
            if (!renameRes) {
                delete(tmpFilePath)
                // Both the temporary directory and the final target are removed, so no partial
                // result stays behind.
                delete(unzipFileFolderPath)
                return false
            }
            return true
        } catch (e: Exception) {
            // Each cleanup step swallows its own exception so the original exception e is the one
            // rethrown.
            execSafely { delete(tmpFilePath)}
            execSafely { delete(unzipFileFolderPath)}
            throw e
        }
    }

    /**
     * Runs func and discards any Exception it throws; being inline, the lambda is expanded at each
     * call site.
     */
    private inline fun execSafely(func: () -> Unit) {
        try {
            func()
        } catch (_: Exception) {
        }
    }

    /**
     * 删除文件，删除失败且文件仍存在时重命名为 _dirty
     */
    fun delete(path: FilePathComponent?): Boolean {
        if (path != null) {
            // The result reflects only remove. When remove fails and the path still exists, the
            // path is renamed to "<path>_dirty" with the renameFile fallback enabled, but false is
            // still returned.
            val deleteSuc = FileManager.remove(path)
            if (!deleteSuc && FileManager.exists(path)) {
                Logger.e("FileUtils", "remove file: ${path.component} failed!")
                rename(path.component, "${path.component}_dirty", true)
            }
            return deleteSuc
        }
        return false
    }

    /**
     * 删除文件，删除失败且文件仍存在时重命名为 _dirty
     */
    fun delete(path: String?): Boolean {
        if (path != null) {
            val deleteSuc = FileManager.remove(path)
            // Same rule as the FilePathComponent overload, applied to a plain path string.
            if (!deleteSuc && FileManager.exists(path)) {
                Logger.e("FileUtils", "remove file: $path failed!")
                rename(path, "${path}_dirty", true)
            }
            return deleteSuc
        }
        return false
    }
}
