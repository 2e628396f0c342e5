package com.ss.ugc.android.editor.components.music.tools

import android.os.Handler
import android.os.Looper
import com.ss.ugc.android.editor.base.data.MusicItem
import com.ss.ugc.android.editor.core.EditorCoreInitializer
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads the file of a piece of online music into the app's cache ("music/<id>_<file name>").
 * Music whose uri is no http(s) url is a local file and is used where it is.
 */
object MusicDownloader {
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun isRemote(item: MusicItem) = item.uri.startsWith("http://") || item.uri.startsWith("https://")

    /** Where [item]'s file is (or goes once downloaded); null without an app context. */
    fun getDownloadedPath(item: MusicItem): String? {
        if (!isRemote(item)) return item.uri
        val context = EditorCoreInitializer.getInstance().appContext ?: return null
        val name = URLDecoder.decode(item.uri.substringBefore('?').substringAfterLast('/'), "UTF-8")
        return File(File(context.cacheDir, "music"), "${item.id}_$name").absolutePath
    }

    /** Downloads [item] unless its file is there; [onDone] gets the path, or null, on the main thread. */
    fun download(item: MusicItem, onDone: (String?) -> Unit) {
        val path = getDownloadedPath(item)
        if (path == null || File(path).exists()) {
            onDone(path?.takeIf { File(it).exists() })
            return
        }
        client.newCall(Request.Builder().url(item.uri).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onDone(null) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    response.use {
                        val body = it.body
                        if (!it.isSuccessful || body == null) throw IOException("HTTP ${it.code}")
                        val target = File(path)
                        target.parentFile?.mkdirs()
                        val part = File(target.parentFile, target.name + ".part")
                        part.outputStream().use { out -> body.byteStream().copyTo(out) }
                        if (!part.renameTo(target)) throw IOException("cannot move $part")
                        path
                    }
                } catch (e: IOException) {
                    null
                }
                mainHandler.post { onDone(result) }
            }
        })
    }
}
