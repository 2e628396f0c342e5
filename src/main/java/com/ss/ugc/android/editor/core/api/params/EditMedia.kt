package com.ss.ugc.android.editor.core.api.params

import com.bytedance.ies.nle.editor_jni.NLEResType

/**
 * A picked media file; isVideo false means a picture.
 */
data class EditMedia(val path: String, val isVideo: Boolean)

/** The resource type number fileInfo reads the media as. */
@get:JvmName("mediaTypeOf")
val EditMedia.mediaType: Int
    get() = getMediaType()

fun EditMedia.getMediaType(): Int =
    if (isVideo) NLEResType.VIDEO.swigValue() else NLEResType.IMAGE.swigValue()

/**
 * The path the engine reads: a file:// URI becomes its plain path.
 */
fun EditMedia.convertPath(): String = if (path.startsWith("file://")) path.removePrefix("file://") else path
