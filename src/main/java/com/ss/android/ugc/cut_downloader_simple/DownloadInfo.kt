/*
 * Holds one tracked download: URL, final and temporary paths, id, callback and last-seen status.
 */
package com.ss.android.ugc.cut_downloader_simple

import com.ss.android.ugc.cut_downloader.AbsDownloadService

class DownloadInfo(
    val url: String,
    val filePath: String,
    val filePathDownloading: String,
    val downloadId: Long,
    val callback: AbsDownloadService.Callback,
    var downloadStatus: Int
)
