/*
 * Lazily builds one shared HttpProxyCacheServer that caches proxied video on disk, capped at 1
 * GiB.
 */
package com.talnenor.ui.template.play

import android.content.Context
import com.danikula.videocache.HttpProxyCacheServer
import java.io.File

object PlayCacheServer {
  private var proxy: HttpProxyCacheServer? = null

  fun getProxy(context: Context): HttpProxyCacheServer {
    return proxy ?: newProxy(context).also { proxy = it }
  }

  private fun newProxy(context: Context): HttpProxyCacheServer {
    // Uses internal storage when external files storage is unavailable.
    val dir = context.getExternalFilesDir("videoCache") ?: File(context.filesDir.absolutePath, "videoCache")
    return HttpProxyCacheServer.Builder(context)
      .cacheDirectory(dir)
      .maxCacheSize(1024L * 1024 * 1024)
      .build()
  }
}
