package com.talnenor.ui.gallery.customview

import android.animation.TimeInterpolator
import com.talnenor.ui.gallery.customview.utils.PathMotion

/**
 * How a media preview grows out of (or shrinks back into) its list item: the scale part and the
 * translation part run with their own durations and interpolators, the translation along
 * pathMotion.
 */
class AppearOrDisappearAnimationConfiguration(
    val scaleDuration: Long,
    val scaleInterpolator: TimeInterpolator,
    val translationDuration: Long,
    val translationInterpolator: TimeInterpolator,
    val pathMotion: PathMotion
)
