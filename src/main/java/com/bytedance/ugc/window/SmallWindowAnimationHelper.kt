package com.bytedance.ugc.window

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

/**
 * Moves the video small window between its states over the camera window: each state is a size
 * and a position in the parent (folded to the edge, unfolded in the corner, full screen), and the
 * camera window is full screen unless the video is, then it takes the small window's size. The
 * animation runs in two halves: sizes and the horizontal move first, the vertical move second.
 */
class SmallWindowAnimationHelper(private val videoWindow: View, private val cameraWindow: View) {

    internal var videoStatus = VideoWindowStatus.SMALL_WINDOW_UN_FOLD
        private set

    private class Frame(val width: Int, val height: Int, val left: Int, val top: Int)

    private fun videoFrame(status: VideoWindowStatus, parentWidth: Int, parentHeight: Int) = when (status) {
        VideoWindowStatus.SMALL_WINDOW_FOLD -> Frame(
            SmallWindowConfig.smallWindowFoldWidth, SmallWindowConfig.smallWindowFoldHeight,
            parentWidth - SmallWindowConfig.smallWindowFoldWidth, SmallWindowConfig.verticalPadding
        )
        VideoWindowStatus.SMALL_WINDOW_UN_FOLD -> Frame(
            SmallWindowConfig.smallWindowWidth, SmallWindowConfig.smallWindowHeight,
            parentWidth - SmallWindowConfig.horizontalPadding - SmallWindowConfig.smallWindowWidth, SmallWindowConfig.verticalPadding
        )
        VideoWindowStatus.SMALL_WINDOW_FULL_SCREEN -> Frame(parentWidth, parentHeight, 0, 0)
    }

    /** Animates the windows from their current params to [status]'s over [duration] ms. */
    internal fun animateTo(status: VideoWindowStatus, duration: Long = 300): AnimatorSet {
        val parent = videoWindow.parent as View
        val target = videoFrame(status, parent.width, parent.height)
        val videoParams = videoWindow.layoutParams as ViewGroup.MarginLayoutParams
        val cameraParams = cameraWindow.layoutParams as ViewGroup.MarginLayoutParams
        // From the sizes the windows have on screen, whatever their params say (e.g. match_parent).
        val from = Frame(videoWindow.width, videoWindow.height, videoParams.leftMargin, videoParams.topMargin)
        val cameraFrom = Frame(cameraWindow.width, cameraWindow.height, 0, 0)
        val cameraTo = if (status == VideoWindowStatus.SMALL_WINDOW_FULL_SCREEN) {
            Frame(SmallWindowConfig.smallWindowWidth, SmallWindowConfig.smallWindowHeight, 0, 0)
        } else {
            Frame(parent.width, parent.height, 0, 0)
        }
        val first = ValueAnimator.ofFloat(0f, 1f).setDuration(duration / 2)
        first.addUpdateListener(
            SmallWindowAnimationListener1(
                this, videoParams, from.width, target.width, from.height, target.height, from.left, target.left, from.top,
                cameraParams, cameraFrom.width, cameraTo.width, cameraFrom.height, cameraTo.height
            )
        )
        val second = ValueAnimator.ofFloat(0f, 1f).setDuration(duration / 2)
        second.addUpdateListener(
            SmallWindowAnimationListener2(
                this, videoParams, target.width, target.width, target.height, target.height, from.top, target.top, target.left,
                cameraParams, cameraTo.width, cameraTo.width, cameraTo.height, cameraTo.height
            )
        )
        videoStatus = status
        return AnimatorSet().apply {
            playSequentially(first, second)
            start()
        }
    }

    private fun applyParams(videoParams: ViewGroup.MarginLayoutParams, cameraParams: ViewGroup.MarginLayoutParams) {
        videoWindow.layoutParams = videoParams
        cameraWindow.layoutParams = cameraParams
    }

    companion object {
        private fun between(from: Int, to: Int, fraction: Float) = from + ((to - from) * fraction).toInt()

        /** A frame of the first half: sizes change, the video window moves horizontally at [top]. */
        @JvmStatic
        fun updateFirst(
            helper: SmallWindowAnimationHelper,
            videoParams: ViewGroup.MarginLayoutParams, fromWidth: Int, toWidth: Int, fromHeight: Int, toHeight: Int,
            fromLeft: Int, toLeft: Int, top: Int,
            cameraParams: ViewGroup.MarginLayoutParams, cameraFromWidth: Int, cameraToWidth: Int, cameraFromHeight: Int, cameraToHeight: Int,
            animator: ValueAnimator
        ) {
            val fraction = animator.animatedValue as Float
            videoParams.width = between(fromWidth, toWidth, fraction)
            videoParams.height = between(fromHeight, toHeight, fraction)
            videoParams.leftMargin = between(fromLeft, toLeft, fraction)
            videoParams.topMargin = top
            cameraParams.width = between(cameraFromWidth, cameraToWidth, fraction)
            cameraParams.height = between(cameraFromHeight, cameraToHeight, fraction)
            helper.applyParams(videoParams, cameraParams)
        }

        /** A frame of the second half: the video window moves vertically at [left]. */
        @JvmStatic
        fun updateSecond(
            helper: SmallWindowAnimationHelper,
            videoParams: ViewGroup.MarginLayoutParams, fromWidth: Int, toWidth: Int, fromHeight: Int, toHeight: Int,
            fromTop: Int, toTop: Int, left: Int,
            cameraParams: ViewGroup.MarginLayoutParams, cameraFromWidth: Int, cameraToWidth: Int, cameraFromHeight: Int, cameraToHeight: Int,
            animator: ValueAnimator
        ) {
            val fraction = animator.animatedValue as Float
            videoParams.width = between(fromWidth, toWidth, fraction)
            videoParams.height = between(fromHeight, toHeight, fraction)
            videoParams.topMargin = between(fromTop, toTop, fraction)
            videoParams.leftMargin = left
            cameraParams.width = between(cameraFromWidth, cameraToWidth, fraction)
            cameraParams.height = between(cameraFromHeight, cameraToHeight, fraction)
            helper.applyParams(videoParams, cameraParams)
        }
    }
}
