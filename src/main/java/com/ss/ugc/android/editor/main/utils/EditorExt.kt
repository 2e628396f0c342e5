/*
 * Reads the file at the given path and returns its bytes as a Base64 string; a missing file, or a
 * read that fails, gives an empty string, and a failure is logged.
 */
package com.ss.ugc.android.editor.main.utils

import android.util.Base64
import com.ss.ugc.android.editor.core.utils.DLog
import java.io.File
import java.io.IOException

fun readBase64DataByPath(resourcePath: String): String {
    if (!File(resourcePath).exists()) return ""
    return try {
        Base64.encodeToString(File(resourcePath).readBytes(), Base64.DEFAULT)
    } catch (e: AssertionError) {
        DLog.e("readBase64DataByPath failed file$resourcePath", e)
        ""
    } catch (e: IOException) {
        DLog.e("readBase64DataByPath failed file$resourcePath", e)
        ""
    }
}
