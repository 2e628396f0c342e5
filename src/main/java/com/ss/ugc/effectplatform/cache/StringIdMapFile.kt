/*
 * Keeps a string-to-string map in memory and mirrors it to a text file in the given directory,
 * using a temp file and a backup file when the whole file is rewritten. The constructor first
 * recovers or discards a leftover backup, then either loads the file with readMap or writes a
 * fresh one with rebuildMap. When their streams open, both methods leave mapWriter appending to
 * the file. writeValue updates the map first, then appends a "key value" line under classLock,
 * recreating the file first if it has disappeared.
 */
package com.ss.ugc.effectplatform.cache

import belvanex.foundation.collections.SharedMutableMap
import belvanex.foundation.concurrent.lock.Lock
import belvanex.foundation.io.file.ContentEncoding
import belvanex.foundation.io.file.FileManager
import belvanex.foundation.io.file.FilePathComponent
import belvanex.foundation.io.file.IOException
import belvanex.foundation.io.file.KnFileOutStreamWriter
import belvanex.foundation.io.file.KnFileWriter
import belvanex.foundation.logger.Logger

import com.ss.ugc.effectplatform.cache.disklrucache.StrictLineReader

class StringIdMapFile(directory: String, private val mapFileIdentity: String = "stringid") {

    companion object {
        const val TAG = "StringIdMapFile"
    }

    /**
     * The header's first line depends on the identity: the default "stringid" gives
     * "id.to.stringid" here and a file named "stringidmap".
     */
    private val MAGIC = "id.to.$mapFileIdentity"
    private val VERSION_1 = "1"

    private val MAP_FILE = "${mapFileIdentity}map"
    private val MAP_FILE_TEMP = "${MAP_FILE}.tmp"
    private val MAP_FILE_BACKUP = "${MAP_FILE}.bak"

    private val mapFile: FilePathComponent

    private val mapFileTmp: FilePathComponent

    private val mapFileBak: FilePathComponent

    /**
     * Stays null until readMap or rebuildMap opens the file; while it is null, checkNotClosed
     * throws and writeValue changes only the in-memory map.
     */
    private var mapWriter: KnFileWriter? = null

    /**
     * Set to the number of entry lines by readMap and rebuildMap; writeValue leaves it unchanged.
     */
    private var mapCount: Int = 0

    private val stringIdMap = SharedMutableMap<String, String>(false)

    private val classLock = Lock()

    init {
        if (!FileManager.exists(directory)) {
            FileManager.mkdir(directory, true)
        }

        mapFile = FilePathComponent(directory).byAppending(MAP_FILE)!!
        mapFileTmp = FilePathComponent(directory).byAppending(MAP_FILE_TEMP)!!
        mapFileBak = FilePathComponent(directory).byAppending(MAP_FILE_BACKUP)!!

        // if a bkp file could be found, re-use it, as the last one could have been a corrupt one
        try {
            // rebuildMap moves the old file to the backup before renaming the temp file into
            // place. If the main file exists, that swap finished and the backup is stale;
            // otherwise the backup is the last complete copy.
            if (FileManager.exists(mapFileBak)) {
                if (FileManager.exists(mapFile)) {
                    FileManager.remove(mapFileBak)
                } else {
                    FileManager.renameFile(mapFileBak, mapFile)
                }
            }
            if (FileManager.exists(mapFile)) {
                try {
                    // A bad header or a stream that fails to open lands here. The file is then
                    // rewritten from whatever entries were loaded before the failure.
                    readMap()
                } catch (e: Exception) {
                    Logger.e(TAG, "read $mapFileIdentity file $directory is corrupt: ${e.message}, removing")
                    rebuildMap()
                }
            } else {
                rebuildMap()
            }
        } catch (e: Exception) {
            // Rename or rebuild failures end here. Removing the file means the next writeValue
            // that gets past the writer check rebuilds it.
            Logger.d(TAG, "$mapFileIdentity file $directory is corrupt: $e, removing")
            FileManager.remove(mapFile)
        }
    }


    fun getValue(id: String): String? {
        return stringIdMap[id]
    }

    fun writeValue(key: String, value: String, forceUpdate: Boolean = false) {
        // An existing key is skipped in both memory and the file unless forceUpdate is set. On a
        // forced update the file holds duplicates, and readMap keeps the last one.
        if (stringIdMap.containsKey(key) && !forceUpdate) {
            return
        }

        // The map is updated before the file write, so the value stays readable in memory even if
        // the append fails.
        stringIdMap[key] = value
        try {
            // Runs before the lock is taken because rebuildMap acquires classLock itself.
            checkNotClosed()
            classLock.acquire()
            try {
                mapWriter?.apply {
                    write("${key} ${value}\n")
                    flush()
                }
            } finally {
                classLock.release()
            }
        } catch (e: Exception) {
            Logger.e("cleaneffect", "$mapFileIdentity file write failed by $e")
        }
    }

    /**
     * Leaves mapWriter open. The next writeValue sees that the file is missing and rebuilds it
     * from the now-empty map.
     */
    fun clear() {
        stringIdMap.clear()
        try {
            FileManager.remove(mapFile)
            FileManager.remove(mapFileBak)
            FileManager.remove(mapFileTmp)
        } catch (e: Exception) {
            // do nothing
        }
    }

    private fun checkNotClosed() {
        if (mapWriter == null) {
            throw IllegalStateException("map file is closed")
        }

        if (!FileManager.exists(mapFile)) {
            rebuildMap()
        }
    }

    private fun readMap() {
        val inputStream = FileManager.openFileInputStream(mapFile)!!
        val reader = StrictLineReader(inputStream, contentEncoding = ContentEncoding.Ascii)

        try {
            val magic = reader.readLine()
            val version = reader.readLine()
            val blank = reader.readLine()
            if (MAGIC != magic || VERSION_1 != version || "" != blank) {
                throw IOException("unexpected Map header: [$magic, $version, $blank]")
            }

            var lineCount = 0
            while (true) {
                try {
                    val line = reader.readLine()
                    // Parsing stops at the end of input, at a read error, or at the first line
                    // without a space. The entries before that point are kept.
                    if (line == null || !readMapLine(line)) {
                        break
                    }
                    lineCount++
                } catch (e: Exception) {
                    break
                }
            }
            mapCount = lineCount
            // An unterminated last line is never parsed. Rebuilding rewrites the file without it.
            if (reader.hasUnterminatedLine()) {
                rebuildMap()
            } else {
                // Opened in append mode so that later writes go after the loaded entries.
                FileManager.openFileOutputStream(mapFile, true)?.let {
                    mapWriter = KnFileOutStreamWriter(it, ContentEncoding.Ascii)
                }
            }
        } finally {
            FileManager.closeQuietly(reader)
        }
    }

    private fun readMapLine(line: String): Boolean {
        // The split is at the first space, so a key cannot contain a space but a value can: "a b
        // c" gives key "a" and value "b c".
        val space = line.indexOf(' ')
        if (space == -1) {
            return false
        }

        val key = line.substring(0, space)
        val value = line.substring(space + 1)
        stringIdMap[key] = value

        return true
    }

    /**
     * Writes the temp file, moves the main file to the backup, renames the temp file into place,
     * then deletes the backup. At every step either the main file or the backup holds a complete
     * copy.
     */
    private fun rebuildMap() {
        classLock.acquire()
        try {
            mapWriter?.close()
            // If the temp file cannot be opened, the method returns early and the existing files
            // are left untouched.
            val outputStream = FileManager.openFileOutputStream(mapFileTmp) ?: return
            KnFileOutStreamWriter(outputStream, ContentEncoding.Ascii).apply {
                try {
                    write(MAGIC)
                    write("\n")
                    write(VERSION_1)
                    write("\n")
                    write("\n")
                    mapCount = 0
                    // Iterates over a snapshot copy, so concurrent map updates from writeValue do
                    // not disturb the loop.
                    stringIdMap.toMap().forEach { (key, value) ->
                        write("${key} ${value}\n")
                        mapCount++
                    }
                } finally {
                    close()
                }
            }

            if (FileManager.exists(mapFile)) FileManager.renameFile(mapFile, mapFileBak)
            FileManager.renameFile(mapFileTmp, mapFile)
            FileManager.remove(mapFileBak)

            FileManager.openFileOutputStream(mapFile, true)?.let {
                mapWriter = KnFileOutStreamWriter(it, ContentEncoding.Ascii)
            }
        } finally {
            classLock.release()
        }
    }
}
