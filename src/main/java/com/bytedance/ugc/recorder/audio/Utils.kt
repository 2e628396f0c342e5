/*
 * Saves a drawable's bitmap as PNG at the given path, replacing any existing file. Every exception
 * is swallowed, so the call returns normally whether or not the file was written.
 */
package com.bytedance.ugc.recorder.audio

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import java.io.File
import java.io.FileOutputStream

fun BitmapDrawable.toSDCard(path: String) {
    var output: FileOutputStream? = null
    try {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        output = FileOutputStream(file)
        val b = (this as BitmapDrawable).bitmap
        // PNG is lossless, so the quality value 100 has no effect.
        b.compress(Bitmap.CompressFormat.PNG, 100, output)
        output.flush()
        output.close()
    } catch (t: Throwable) {
    } finally {
        try {
            output?.close()
        } catch (t: Throwable) {
        }
    }
}
