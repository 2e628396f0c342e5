package com.ss.ugc.android.editor.base.listener

/**
 * errorCode falls back to -1 when none is given, and exception may be null.
 */
data class ExceptionResultData(val exception: Exception?, val errorCode: Int = -1)
