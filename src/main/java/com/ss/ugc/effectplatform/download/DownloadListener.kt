/*
 * Gives the pipeline's download listener a name in the download package.
 */
package com.ss.ugc.effectplatform.download

typealias DownloadListener = com.ss.ugc.effectplatform.task.pipline.DownloadListener
