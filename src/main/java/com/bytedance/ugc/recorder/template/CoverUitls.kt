/*
 * Grabs a video frame with MediaMetadataRetriever and writes bitmaps to disk as PNG;
 * saveVideoFirstFrame chains the two.
 */
package com.bytedance.ugc.recorder.template

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 获取指定时间的视频帧
 *
 * @param time 需要截取的位置（毫秒）
 * @return Bitmap / null
 */
fun String.getVideoFrame(time: Long): Bitmap? {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(this)
        // Multiplied by 1000 because getFrameAtTime takes microseconds; OPTION_CLOSEST picks the
        // frame nearest that time, not the nearest sync frame.
        return retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
    } finally {
        retriever.release()
    }
}

/** 保存视频第一帧图片 */
fun String.saveVideoFirstFrame(filePath: String): Boolean? {
    // Samples at 1 ms and returns null, not false, when no frame is decoded.
    val bitmap = getVideoFrame(1)
    return bitmap?.saveBitmap(filePath)
}

fun Bitmap.saveBitmap(filePath: String): Boolean {
    val file = File(filePath)
    if (file.exists()) {
        file.delete()
    }
    // Outside the try, so a failure to create the file throws instead of returning false.
    file.createNewFile()

    var fos: FileOutputStream? = null
    try {
        fos = FileOutputStream(file)
        if (!compress(Bitmap.CompressFormat.PNG, 100, fos)) {
            return false
        }
        fos.flush()
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    } finally {
        try {
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return true
}
