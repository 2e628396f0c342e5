/*
 * Subclasses supply readModel and the notify hooks, and this class calls them from worker threads
 * or from fetcher callbacks, never on a chosen thread. FILE and WORKSPACE sources start a thread
 * at once. A URL source waits for the network fetcher and starts a thread in its success callback.
 * releaseObject sets a flag that is checked only at the start of unpack, load and finish, so a
 * release stops the flow at the next of those points.
 */
package com.bytedance.ies.talnenor.cut_android

import android.content.Context
import com.bytedance.ies.cutsame.resourcefetcher.EffectResourceFetcher
import com.bytedance.ies.cutsame.resourcefetcher.NetworkFileFetcher
import com.bytedance.ies.talnenor.util.FileUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.android.ugc.cut_ui.CutSource
import com.ss.android.ugc.cut_ui.CutSourceType
import java.io.File
import java.security.MessageDigest
import kotlin.concurrent.thread

/**
 * Template prepare shared by the LV and NLE sources: a URL source is fetched (progress 0..60),
 * its md5 checked when one is given and unpacked into the template cache; a FILE source is
 * unpacked from its path; a WORKSPACE source is read from its workspace folder. The folder's
 * template.json is read as the model (70), the effects listed in its effects.json ([{id, type}])
 * are fetched (90) and their paths kept in effectPaths, then the model is handed on (100).
 */
abstract class TemplateSourceCore<M : Any>(
    protected val context: Context,
    val source: CutSource,
    workspaceId: String,
    private val zipMd5: String?
) {
    /**
     * Must be set before prepareAsync for a URL source. Without it, fetch reports
     * ERROR_NO_FETCHER.
     */
    var networkFileFetcher: NetworkFileFetcher? = null
    /**
     * Optional. When null, effects are skipped and prepare finishes right after the model is read.
     */
    var effectResourceFetcher: EffectResourceFetcher? = null

    /** Resource id to local path of the effects fetched for this template. */
    val effectPaths = HashMap<String, String>()

    /** The folder the template was unpacked into, once prepared. */
    var templateDir: File? = null
        private set

    /**
     * Volatile, so a release on one thread is seen by the prepare thread.
     */
    @Volatile
    private var released = false

    protected abstract fun readModel(json: String): M?
    protected abstract fun notifyProgress(progress: Float, msg: String)
    protected abstract fun notifyPreSuccess(model: M)
    protected abstract fun notifySuccess(model: M)
    protected abstract fun notifyError(code: Int, msg: String)

    /**
     * Returns at once; results arrive only through the notify hooks.
     */
    fun prepareAsync() {
        when (source.type) {
            CutSourceType.URL -> fetch()
            CutSourceType.FILE -> thread { unpack(File(source.value)) }
            CutSourceType.WORKSPACE -> thread {
                load(File(TemplateFilesManager.getBaseDir(context, TemplateFilesManager.Directory.TEMPLATE_WORKSPACE), source.value))
            }
        }
    }

    private fun fetch() {
        val fetcher = networkFileFetcher ?: return notifyError(ERROR_NO_FETCHER, "no network fetcher")
        fetcher.fetch(source.value, object : NetworkFileFetcher.Callback {
            // Download progress of 0..100 is scaled into 0..60, so 50 becomes 30.
            override fun onProgress(progress: Int) = notifyProgress(progress * 0.6f, "download")

            override fun onSuccess(path: String) {
                // Unpacking runs on a new thread, not on the thread the fetcher called back on.
                thread { unpack(File(path)) }
            }

            override fun onError(errorCode: Int) = notifyError(errorCode, "download failed: ${source.value}")
        })
    }

    private fun unpack(zip: File) {
        if (released) return
        if (!zip.isFile) return notifyError(ERROR_UNZIP, "template file missing: $zip")
        // The whole zip is read into memory to hash it. The lowercase hex digest also names the
        // cache folder, so the same zip always unpacks into the same folder.
        val md5 = MessageDigest.getInstance("MD5").digest(zip.readBytes()).joinToString("") { "%02x".format(it) }
        // A null or empty expected md5 skips the check, and the comparison ignores case.
        if (!zipMd5.isNullOrEmpty() && !zipMd5.equals(md5, ignoreCase = true)) {
            return notifyError(ERROR_MD5, "md5 $md5 is not $zipMd5")
        }
        val dir = File(TemplateFilesManager.getBaseDir(context, TemplateFilesManager.Directory.TEMPLATE_CACHE), md5)
        try {
            // The folder is cleared first so files from an earlier unpack do not mix with this
            // one.
            FileUtils.removeDirectory(dir)
            FileUtils.unzip(zip, dir)
        } catch (e: Exception) {
            return notifyError(ERROR_UNZIP, "unzip failed: $e")
        }
        load(dir)
    }

    private fun load(dir: File) {
        if (released) return
        val json = File(dir, TemplateFilesManager.TEMPLATE_JSON_FILE_NAME)
        // A missing file, a parser that throws and a null result all end in ERROR_PARSE. The
        // exception itself is only logged.
        val model = try {
            if (json.isFile) readModel(json.readText()) else null
        } catch (e: Exception) {
            LogUtil.e(TAG, "template.json unreadable: $e")
            null
        } ?: return notifyError(ERROR_PARSE, "no template model in $dir")
        // Set only once a model is read, and before listeners hear pre-success.
        templateDir = dir
        notifyProgress(70f, "parsed")
        // Sent before the effects are fetched, so listeners get the model while effects are still
        // pending or may still fail.
        notifyPreSuccess(model)
        val effectsFile = File(dir, EFFECTS_FILE_NAME)
        val items: List<EffectResourceFetcher.EffectItem> = try {
            if (effectsFile.isFile) {
                // A missing effects.json means no effects. An unreadable one fails prepare with
                // ERROR_PARSE after pre-success has already gone out.
                Gson().fromJson(effectsFile.readText(), object : TypeToken<List<EffectResourceFetcher.EffectItem>>() {}.type)
            } else emptyList()
        } catch (e: Exception) {
            LogUtil.e(TAG, "effects.json unreadable: $e")
            return notifyError(ERROR_PARSE, "no effects list in $dir")
        }
        val fetcher = effectResourceFetcher
        // With no items or no fetcher, the 90 step is skipped and prepare goes straight to 100.
        if (items.isEmpty() || fetcher == null) {
            finish(model)
            return
        }
        fetcher.onFetch(items, object : EffectResourceFetcher.Callback {
            override fun notifySuccess(effectItemList: List<EffectResourceFetcher.EffectItem>) {
                // Items that come back with an empty path are left out, and a repeated id keeps
                // the last path.
                effectItemList.filter { it.path.isNotEmpty() }.forEach { effectPaths[it.id] = it.path }
                notifyProgress(90f, "effects")
                finish(model)
            }
        })
    }

    private fun finish(model: M) {
        // A release during effect fetching stops success here, although the 90 progress step has
        // already been sent.
        if (released) return
        notifyProgress(100f, "done")
        notifySuccess(model)
    }

    fun releaseObject() {
        // Only sets the flag. A download or effect fetch already under way keeps running, and its
        // result is stopped at the next check.
        released = true
    }

    companion object {
        private const val TAG = "cut.TemplateSource"
        const val EFFECTS_FILE_NAME = "effects.json"
        /**
         * These codes go to notifyError; a download failure passes on the fetcher's own code
         * instead.
         */
        const val ERROR_NO_FETCHER = -200
        const val ERROR_MD5 = -201
        const val ERROR_UNZIP = -202
        const val ERROR_PARSE = -203
    }
}
