/*
 * Plain holder pairing a nullable bitmap with a mutable reference count.
 */
package com.ss.ugc.android.editor.track.frame

import android.graphics.Bitmap

internal data class BitmapCache(
    var referenceCount: Int,
    var bitmap: Bitmap?
)
