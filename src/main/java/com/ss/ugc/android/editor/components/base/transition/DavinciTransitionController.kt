/*
 * Animates a view between a source rectangle and the on-screen bounds of a target view, scaling
 * and moving it from its top-left corner with a ViewPropertyAnimator. The Builder supplies the
 * animated view, the target, the duration and the interpolator. origin must be set before
 * transitionEnter or transitionExit is called, otherwise both report the end at once with a null
 * animator. Enter waits for the target's next global layout, then grows the view from the source
 * rect to the target rect. Exit shrinks the view back to the source position. transitionRelease
 * stops any running animation without notifying the callback.
 */
package com.ss.ugc.android.editor.components.base.transition

import android.animation.Animator
import android.animation.TimeInterpolator
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout

import com.ss.ugc.android.editor.core.utils.DLog

class DavinciTransitionController private constructor(
    private val animView: View,
    private val durations: Long,
    private val targetView: View,
    private val timeInterpolator: TimeInterpolator?
) {

    /**
     * Created lazily and shared, so transitionStart and transitionRelease act on the same animator
     * for animView.
     */
    private val viewAnimator: ViewPropertyAnimator by lazy {
        animView.animate()
    }

    private var sourceViewPosition: DavinciViewPositionRect? = null

    /**
     * When true, the start Y also subtracts the top of the window's visible display frame, such as
     * the status bar height.
     */
    private var needOffset: Boolean = false

    fun origin(rect: DavinciViewPositionRect): DavinciTransitionController {
        this.sourceViewPosition = rect
        return this
    }

    fun needOffset(booleanNeed: Boolean): DavinciTransitionController {
        needOffset = booleanNeed
        return this
    }

    private fun transitionStart(
        source: DavinciViewPositionRect,
        isAnimateEnter: Boolean,
        animationListener: Animator.AnimatorListener
    ) {
        // The target bounds are taken with the source's aspect ratio, so the scale factors below
        // compare like shapes.
        val destination = DavinciTransitionUtils.getViewPositionRect(targetView, source.ratio)
        if (isAnimateEnter) {
            //Hide Video Container when animation is starting.
            animView.visibility = View.INVISIBLE
            // On enter the view is sized to the source, so scale 1 means source size and the
            // animation scales it up toward the target.
            animView.layoutParams = ConstraintLayout.LayoutParams(source.width, source.height)
        }
        val targetWidth: Int = destination!!.width
        val targetHeight: Int = destination.height
        DLog.d(TAG, "animView with=" + animView.measuredWidth + "   height   =" + animView.measuredHeight)
        DLog.d(TAG, "scaleXToSource=1.0   scaleYToSource   =1.0")
        val rootViewPosition: DavinciViewPositionRect? = DavinciTransitionUtils.getViewPositionRect(animView.parent as View)

        // Scale and move relative to the top-left corner
        animView.pivotX = 0f
        animView.pivotY = 0f

        // Translation is measured from the parent's position; for example, source.left 300 with
        // parent left 20 gives 280.
        var startTransX: Int = source.left - (rootViewPosition?.left ?: 0)
        val displayRect = Rect()
        animView.getWindowVisibleDisplayFrame(displayRect)
        val startTransY: Int = source.top - (rootViewPosition?.top ?: 0) - if (needOffset) displayRect.top else 0

        DLog.d(TAG, "startTransX =$startTransX   startTransY   =$startTransY")

        // These are target-to-source size ratios; for example, a target 1080 wide over a source
        // 270 wide gives 4.0. Enter animates to this scale, while exit starts at it and returns to
        // 1.
        var scaleXToSource: Float = targetWidth.toFloat() / source.width
        var scaleYToSource: Float = targetHeight.toFloat() / source.height

        if (isAnimateEnter) {
            animView.translationX = startTransX.toFloat()
            animView.translationY = startTransY.toFloat()
            animView.scaleX = 1f
            animView.scaleY = 1f
        } else {
            animView.scaleX = scaleXToSource
            animView.scaleY = scaleYToSource
        }

        viewAnimator.setInterpolator(timeInterpolator)
        animView.visibility = View.VISIBLE
        var finalTransX: Float
        var finalTransY: Float

        if (isAnimateEnter) {
            finalTransX = (destination.left - (rootViewPosition?.left ?: 0)).toFloat()
            finalTransY = (destination.top - (rootViewPosition?.top ?: 0)).toFloat()
        } else {
            // Exit ends at the source position and at scale 1. The starting translation is
            // whatever the view already has.
            finalTransX = startTransX.toFloat()
            finalTransY = startTransY.toFloat()
            scaleXToSource = 1f
            scaleYToSource = 1f
        }

        DLog.d(TAG, "finalTransX=$finalTransX    finalTransY=$finalTransY")

        // Exit waits 50 ms before it starts. The listener forwards the animator events to the
        // caller's callback.
        viewAnimator
            .setDuration(durations)
            .setListener(animationListener)
            .scaleX(scaleXToSource)
            .scaleY(scaleYToSource)
            .translationX(finalTransX)
            .translationY(finalTransY)
            .setStartDelay(if (isAnimateEnter) 0 else 50)
            .start()
    }

    fun transitionEnter(davinciTransitionCallback: DavinciTransitionCallback) {
        // This waits until targetView is laid out, so its size and position are valid. The
        // listener removes itself on the first call, so it runs only once.
        targetView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    targetView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    targetView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }
                sourceViewPosition?.apply {
                    // A zero-sized source or target would give a zero or infinite scale, so the
                    // animation is skipped and only onTransitionEnd(null) is sent.
                    if (width != 0 && height != 0 && targetView.width !=
                        0 && targetView.height != 0
                    ) {
                        transitionStart(this, true, TransitionAnimation(davinciTransitionCallback))
                        return
                    }
                }
                davinciTransitionCallback.onTransitionEnd(null)
            }
        })
    }

    fun transitionExit(davinciTransitionCallback: DavinciTransitionCallback) {
        sourceViewPosition?.apply {
            // Exit checks the ratio for NaN or infinity rather than the target size. The fallback
            // sends both start and end with null, so callers still get a full pair.
            if (width != 0 && height != 0 && !ratio.isNaN() && !ratio.isInfinite()) {
                transitionStart(sourceViewPosition!!, false, TransitionAnimation(davinciTransitionCallback))
                return
            }
        }
        davinciTransitionCallback.onTransitionStart(null)
        davinciTransitionCallback.onTransitionEnd(null)
    }

    fun transitionRelease() {
        // The listener is cleared before cancel, so no onTransitionCancel reaches the callback.
        viewAnimator.setListener(null)
        viewAnimator.cancel()
        animView.clearAnimation()
    }

    private class TransitionAnimation constructor(val davinciTransitionCallback: DavinciTransitionCallback) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            davinciTransitionCallback.onTransitionStart(animation)
        }

        override fun onAnimationEnd(animation: Animator) {
            davinciTransitionCallback.onTransitionEnd(animation)
            animation.removeListener(this)
        }

        override fun onAnimationCancel(animation: Animator) {
            davinciTransitionCallback.onTransitionCancel(animation)
        }

        override fun onAnimationRepeat(animation: Animator) {
            davinciTransitionCallback.onTransitionRepeat(animation)
        }

    }

    class Builder {
        private var animView: View? = null
        private var targetView: View? = null
        private var timeInterpolator: TimeInterpolator? = null
        private var duration: Long = 0

        fun with(animView: View): Builder {
            this.animView = animView
            return this
        }

        fun target(targetView: View, ratio: Float = 1f): Builder {
            this.targetView = targetView
            return this
        }

        fun duration(duration: Long): Builder {
            this.duration = duration
            return this
        }

        fun setInterpolator(interpolator: TimeInterpolator?): Builder {
            this.timeInterpolator = interpolator
            return this
        }

        /**
         * with() and target() must be called before build, or the non-null assertions throw. The
         * duration defaults to 0 when it is not set.
         */
        fun build(): DavinciTransitionController {
            return DavinciTransitionController(
                animView!!,
                duration,
                targetView!!,
                timeInterpolator
            )
        }
    }

    companion object {
        const val TAG = "TransitionController"
    }
}
