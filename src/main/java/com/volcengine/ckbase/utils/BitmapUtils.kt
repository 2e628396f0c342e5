/*
 * Writes a Bitmap to disk as JPEG, replacing any existing file at that path, and reports success
 * only if compression succeeds and the file exists afterwards.
 */
package com.volcengine.ckbase.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtils {

    @Throws(IOException::class)
    fun saveBitmap(bmp: Bitmap, desPath: String, quality: Int = 90): Boolean {
        val desFile = File(desPath)
        if (desFile.exists()) {
            desFile.delete()
        }
        val out = FileOutputStream(desPath)
        try {
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return false
            }
            out.close()
        } catch (e: Exception) {
            return false
        } finally {
            out.close()
        }
        return File(desPath).exists()
    }
}
