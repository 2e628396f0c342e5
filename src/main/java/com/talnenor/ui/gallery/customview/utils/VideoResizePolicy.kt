/*
 * Both checks compare the video's height-to-width ratio with the view's, and both return true when
 * either video dimension is zero; otherwise their results are opposite. Example: a 1080x1920 video
 * in a 1080x2340 view has a ratio of 1.78, below 2.17, so it does not fit height.
 */
package com.talnenor.ui.gallery.customview.utils

fun isVdeoFullTexture(viewWidth: Int, viewHeight: Int, videoWidth: Int, videoHeight: Int) =
    videoWidth == 0 ||
            videoHeight == 0 ||
            videoWidth == 0 ||
            videoHeight == 0 ||
            (videoHeight.toFloat() / videoWidth < viewHeight.toFloat() / viewWidth)

fun isVideoResizeToFitHeight(viewWidth: Int, viewHeight: Int, videoWidth: Int, videoHeight: Int) =
    videoWidth == 0 ||
            videoHeight == 0 ||
            videoWidth == 0 ||
            videoHeight == 0 ||
            (videoHeight.toFloat() / videoWidth >= viewHeight.toFloat() / viewWidth)
