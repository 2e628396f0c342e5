/*
 * Describes a frame request with a priority level and an image flag, and builds a cache key from
 * its path, timestamp and modification time.
 */
package com.ss.ugc.android.editor.track.frame

data class PriorityFrame(
    val path: String,
    val timestamp: Int,
    val priority: Int,
    val isImage: Boolean,
    val fileLastModifiedTime: Long
) {

    /**
     * Priority is left out, so requests that differ only in priority share one key.
     */
    val key = CacheKey(path, timestamp, fileLastModifiedTime)

    companion object {
        const val PRIORITY_UNKNOWN = -1 //未知，无效值
        const val PRIORITY_LOW = 0      //低优先级
        const val PRIORITY_MEDIUM = 1   //中优先级
        const val PRIORITY_HIGH = 2     //高优先级
        const val PRIORITY_SUPER = 3    //超级优先级
    }
}
