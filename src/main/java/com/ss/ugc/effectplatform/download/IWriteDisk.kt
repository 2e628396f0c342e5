/*
 * Contract for storing a download stream on disk; EffectWriteDisk returns the stored path or null.
 */
package com.ss.ugc.effectplatform.download

import belvanex.foundation.io.file.FileInputStream

interface IWriteDisk {
    fun execWrite(inputStream: FileInputStream, contentLength: Long, listener: DownloadListener?): String?
}
