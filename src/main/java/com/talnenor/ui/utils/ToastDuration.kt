/*
 * Annotation with no members, kept only in source and dropped at compile time.
 */
package com.talnenor.ui.utils

@Retention(AnnotationRetention.SOURCE)
annotation class ToastDuration
