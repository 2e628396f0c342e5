package com.ss.ugc.android.editor.components.base.resourceview

/**
 * Where the download of a list resource stands.
 */
enum class DownloadState {
    INIT,
    LOADING,
    SUCCESS,
    FAILED
}
