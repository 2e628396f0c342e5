package com.ss.android.ugc.cut_ui

/**
 * A template's origin: value is the url, file path or workspace id, as type says.
 */
data class CutSource(val value: String, val type: CutSourceType)
