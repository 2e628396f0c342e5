/*
 * Caches thumbnail bitmaps and loads missing ones in the background. A lookup either returns a
 * cached bitmap or puts the frame into `pending` and starts the load loop if it is not running.
 * Each round, the loop takes everything pending and marks it as `loading`. It groups the frames by
 * file and priority, decodes each group on the IO dispatcher, stores the results, then invokes the
 * callback. `release` cancels the loop and empties every map; later lookups start a fresh loop.
 */
package com.ss.ugc.android.editor.track.frame

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import android.util.Size
import com.ss.android.dalrivio.VEUtils
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Thumbnail frames of media files at a size, keyed by path, time (ms) and modification time. A miss
 * queues the frame; queued frames load off the main thread, one video SDK frame call per file and
 * priority, highest priority first, and each finished batch calls [onFrameLoaded] on the main
 * thread.
 */
class VideoFrameCache(
    coroutineContext: CoroutineContext,
    private val size: Size,
    private val onFrameLoaded: () -> Unit
) : CoroutineScope {
    /**
     * The new `Job` is a child of the caller's `Job`. Cancelling the caller cancels these loads,
     * while `cancelChildren` in `release` stops only this cache's work.
     */
    override val coroutineContext: CoroutineContext = coroutineContext + Job(coroutineContext[Job])

    /**
     * No `sizeOf` override is given, so the limit counts entries: at most 300 bitmaps.
     * `entryRemoved` also runs for `put` replacements and for `evictAll`.
     */
    private val cache = object : LruCache<CacheKey, BitmapCache>(MAX_FRAMES) {
        override fun entryRemoved(evicted: Boolean, key: CacheKey, oldValue: BitmapCache, newValue: BitmapCache?) {
            oldValue.referenceCount--
        }
    }
    /**
     * Holds one queued frame per key, in insertion order. A request for an already queued key
     * keeps whichever copy has the higher priority.
     */
    private val pending = LinkedHashMap<CacheKey, PriorityFrame>()
    /**
     * Keys already taken by a running batch. Lookups for them return null without queueing them
     * again.
     */
    private val loading = HashSet<CacheKey>()
    private var loadJob: Job? = null

    /** The cached frame, or null after queueing it. */
    fun mainThreadGet(path: String, timestamp: Int, lastModify: Long): Bitmap? =
        get(PriorityFrame(path, timestamp, PriorityFrame.PRIORITY_HIGH, isImage(path), lastModify))

    /**
     * An empty path is never queued. For example, if a key is queued at priority 1 and asked for
     * again at priority 2, the queued copy is replaced. A second ask at priority 1 or lower keeps
     * the queued copy unchanged.
     */
    fun get(frame: PriorityFrame): Bitmap? {
        if (frame.path.isEmpty()) return null
        cache.get(frame.key)?.bitmap?.let { return it }
        if (frame.key !in loading) {
            val queued = pending[frame.key]
            if (queued == null || queued.priority < frame.priority) pending[frame.key] = frame
            scheduleLoad()
        }
        return null
    }

    /** Queues frames ahead of drawing them. */
    fun prepare(frames: List<PriorityFrame>) {
        frames.forEach { get(it) }
    }

    fun release() {
        coroutineContext.cancelChildren()
        pending.clear()
        loading.clear()
        cache.evictAll()
    }

    private fun scheduleLoad() {
        // At most one loop runs at a time. A running loop sees newly queued frames because it
        // checks `pending` again after every round.
        if (loadJob?.isActive == true) return
        loadJob = launch {
            while (pending.isNotEmpty()) {
                // The batch is a snapshot taken before clearing. Frames queued while this batch
                // decodes go into the next round.
                val batch = pending.values.toList()
                pending.clear()
                batch.forEach { loading.add(it.key) }
                // Every frame of one file and priority ends up in one group and therefore in one
                // load call. The sorted map puts higher priorities first and breaks ties by path.
                val groups = batch.groupBy {
                    PriorityFrameSetKey(it.path, it.priority, File(it.path).length())
                }.toSortedMap(compareByDescending<PriorityFrameSetKey> { it.priority }.thenBy { it.path })
                for ((key, frames) in groups) {
                    // Only the decoding leaves the scope's dispatcher. Map updates and the
                    // callback run back on the scope's own context.
                    val loaded = withContext(Dispatchers.IO) { load(key.path, frames) }
                    // Keys leave `loading` even if decoding produced no bitmap for them, so a
                    // later lookup can queue them again.
                    frames.forEach { loading.remove(it.key) }
                    loaded.forEach { (cacheKey, bitmap) -> cache.put(cacheKey, BitmapCache(1, bitmap)) }
                    onFrameLoaded()
                }
            }
        }
    }

    /**
     * Returns only the frames that decoded; a missing entry means that frame failed.
     */
    private fun load(path: String, frames: List<PriorityFrame>): Map<CacheKey, Bitmap> {
        val result = HashMap<CacheKey, Bitmap>()
        // An image file is decoded once and scaled to the cache size. The same bitmap is stored
        // for every timestamp asked of it. A file that does not decode yields an empty map.
        if (frames.first().isImage) {
            val bitmap = BitmapFactory.decodeFile(path) ?: return result
            val scaled = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true)
            frames.forEach { result[it.key] = scaled }
            return result
        }
        // If a timestamp is requested twice, only the last frame with it receives the bitmap.
        val byTime = frames.associateBy { it.timestamp }
        VEUtils.getVideoFrames2(path, frames.map { it.timestamp }.toIntArray(), size.width, size.height, false) { buffer, w, h, t ->
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            // Rewinds the buffer so the pixel copy starts at its first byte.
            buffer.position(0)
            bitmap.copyPixelsFromBuffer(buffer)
            byTime[t]?.let { result[it.key] = bitmap }
            true
        }
        return result
    }

    companion object {
        private const val MAX_FRAMES = 300
        private val IMAGE_SUFFIXES = listOf(".png", ".jpg", ".jpeg", ".webp", ".bmp")

        /**
         * Matches by suffix, ignoring case. For example, "a.JPG" counts as an image and "a.mp4"
         * does not.
         */
        fun isImage(path: String): Boolean = IMAGE_SUFFIXES.any { path.endsWith(it, ignoreCase = true) }
    }
}
