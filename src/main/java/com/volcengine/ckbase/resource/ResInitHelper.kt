package com.volcengine.ckbase.resource

import android.content.res.AssetManager
import com.volcengine.ck.logkit.LogKit
import com.volcengine.ckbase.singleton.AppSingleton
import com.volcengine.ckbase.utils.ThreadManager
import com.volcengine.ckbase.utils.runOnUiThread
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Copies the resource bundles (assets "resource/...": stickers, composer nodes, models) to local
 * storage, where the recorder and the effect SDK read them by path.
 */
object ResInitHelper {

    private const val TAG = "ResInitHelper"

    const val STATE_SUCCESS = 0
    const val STATE_ASSET_MISSING = -1
    const val STATE_IO_ERROR = -2

    /**
     * Copies on a background thread. The callback, if any, runs on the main thread with 0 on
     * success, else STATE_ASSET_MISSING / STATE_IO_ERROR and the reason. UserData.isResReady()
     * turns true only after a complete copy.
     */
    fun copyResourceToLocal(callback: ((Int, String?) -> Unit)?) {
        val context = AppSingleton.getInstance()
        ThreadManager.getThreadPool().execute {
            var state = STATE_SUCCESS
            var msg: String? = null
            // One copy at a time: init and the record button may both start one.
            synchronized(this) {
                try {
                    UserData.setResReady(false)
                    val target = File(ResourceHelper.getResourcePath())
                    target.deleteRecursively()
                    copyAssets(context.assets, ResourceHelper.RESOURCE_DIR, target)
                    UserData.setResReady(true)
                } catch (e: FileNotFoundException) {
                    state = STATE_ASSET_MISSING
                    msg = e.message
                } catch (e: IOException) {
                    state = STATE_IO_ERROR
                    msg = e.message
                }
            }
            if (state != STATE_SUCCESS) {
                LogKit.e(TAG, "copy resource failed: $state $msg", null)
            }
            callback?.let { runOnUiThread { it(state, msg) } }
        }
    }

    /**
     * An asset path with no children is a file; a missing one fails to open with
     * FileNotFoundException.
     */
    private fun copyAssets(assets: AssetManager, assetPath: String, dest: File) {
        val children = assets.list(assetPath).orEmpty()
        if (children.isEmpty()) {
            dest.parentFile?.mkdirs()
            assets.open(assetPath).use { input ->
                dest.outputStream().use { input.copyTo(it) }
            }
            return
        }
        for (child in children) {
            copyAssets(assets, "$assetPath/$child", File(dest, child))
        }
    }
}
