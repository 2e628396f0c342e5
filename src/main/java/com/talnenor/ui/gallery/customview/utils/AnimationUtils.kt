/*
 * Builds the matrices and animators that move a media item between a list rectangle and its full
 * view. getFromMatrix fits the video rect into the view, centers it, and passes that rect to the
 * list item scale type to get the start matrix. getMatrixToMatrixAnimator then animates one shared
 * PathMatrix from one matrix to another. One animator interpolates all nine matrix values, while a
 * second moves the translation along a path between the two mapped rect centers.
 */
package com.talnenor.ui.gallery.customview.utils

import android.animation.AnimatorSet
import android.animation.FloatArrayEvaluator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import com.talnenor.ui.gallery.customview.AppearOrDisappearAnimationConfiguration
import com.talnenor.ui.gallery.customview.scale.GestureLayoutUtils
import com.talnenor.ui.gallery.customview.scale.ListItemScaleType
import com.talnenor.ui.gallery.customview.scale.PathMatrix

fun getFromMatrix(
    fromRect: Rect,
    width: Int,
    height: Int,
    videoRect: Rect?,
    listItemScaleType: ListItemScaleType
): Matrix {
    val videoWidth = videoRect?.width() ?: 0
    val videoHeight = videoRect?.height() ?: 0
    // Fit-to-view scale, which stays 1 when the video rect is null or empty. Example: a 1920x1080
    // video in a 1080x1920 view does not fit height, so the scale is 1080/1920 = 0.5625.
    val defaultScale =
        if (videoWidth == 0 || videoHeight == 0) {
            1f
        } else if (isVideoResizeToFitHeight(
                viewWidth = width,
                viewHeight = height,
                videoWidth = videoWidth,
                videoHeight = videoHeight
            )
        ) {
            height.toFloat() / videoHeight.toFloat()
        } else {
            width.toFloat() / videoWidth.toFloat()
        }
    // Halves of the size gap, using integer division. After scaling about the video center, this
    // shift centers the rect in the view. In the 0.5625 example it lands at top 656.25 and bottom
    // 1263.75, around the view's center y of 960.
    val defaultTranslateX = (width - videoWidth) / 2
    val defaultTranslateY = (height - videoHeight) / 2
    val srcRect = RectF(0f, 0f, videoWidth.toFloat(), videoHeight.toFloat())
    val matrix = Matrix().apply {
        postScale(
            defaultScale,
            defaultScale,
            (videoWidth / 2).toFloat(),
            (videoHeight / 2).toFloat()
        )
        postTranslate(defaultTranslateX.toFloat(), defaultTranslateY.toFloat())
        mapRect(srcRect, srcRect)
    }
    // The scale type maps the fitted rect onto fromRect to give the start matrix.
    return listItemScaleType.getMatrix(srcRect, fromRect)
}

fun getMatrixToMatrixAnimator(
    startMatrix: Matrix,
    endMatrix: Matrix,
    videoRect: Rect?,
    animationConfiguration: AppearOrDisappearAnimationConfiguration,
    callback: (Matrix) -> Unit
): AnimatorSet {
    val animatorSet = AnimatorSet()

    val fromValues = FloatArray(9).apply { startMatrix.getValues(this) }
    val toValues = FloatArray(9).apply { endMatrix.getValues(this) }
    val pathMatrix = PathMatrix(videoRect, fromValues, callback)
    val scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
        pathMatrix,
        PropertyValuesHolder.ofObject(
            GestureLayoutUtils.NON_TRANSLATIONS_PROPERTY,
            FloatArrayEvaluator(FloatArray(9)),
            fromValues,
            toValues
        )
    ).apply {
        duration = animationConfiguration.scaleDuration
        interpolator = animationConfiguration.scaleInterpolator
    }

    val path = animationConfiguration.pathMotion.run {
        val rect = RectF(videoRect?.let { RectF(it) })
        val fromRect = RectF()
        val toRect = RectF()
        // Both matrices map the same video rect, so the path runs from where its center sits at
        // the start to where it sits at the end.
        startMatrix.mapRect(fromRect, rect)
        endMatrix.mapRect(toRect, rect)
        getPath(fromRect.centerX(), fromRect.centerY(), toRect.centerX(), toRect.centerY())
    }

    val translationAnimator = ObjectAnimator.ofPropertyValuesHolder(
        pathMatrix,
        PropertyValuesHolderUtils.ofPointF(
            GestureLayoutUtils.TRANSLATIONS_PROPERTY,
            path
        )
    ).apply {
        duration = animationConfiguration.translationDuration
        interpolator = animationConfiguration.translationInterpolator
    }
    // Both animators drive the same pathMatrix, but they can have different durations and
    // interpolators, so scaling and movement may finish at different times.
    animatorSet.playTogether(scaleAnimator, translationAnimator)
    return animatorSet
}
