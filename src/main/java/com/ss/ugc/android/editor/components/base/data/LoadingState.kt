package com.ss.ugc.android.editor.components.base.data

/**
 * Where a load stands: under way, done with its [Success.value], or failed with its exception.
 */
sealed class LoadingState<out T> {
    object Loading : LoadingState<Nothing>()

    data class Success<T>(val value: T) : LoadingState<T>()

    data class Failed(val exception: Throwable) : LoadingState<Nothing>()
}
