package com.volcengine.ck.res.bean

/**
 * Where a resource stands: only on the server, being fetched, or on disk.
 */
enum class ResStatus {
    REMOTE,
    LOADING,
    DOWNLOADED
}
