/*
 * Holds the video and camera layout params, their start and end widths and heights, a start and
 * end top, and a single left. On every animation frame it passes all of these, with the animator,
 * to the static updateSecond method. It keeps no other state and does no calculation itself. It
 * mirrors the first listener, which varies left with one top and calls updateFirst instead.
 */
package com.bytedance.ugc.window;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public final class SmallWindowAnimationListener2 implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Fields are declared in a different order from the constructor parameters; that order does
     * not matter, but the constructor and updateSecond argument order do.
     */
    public final ViewGroup.MarginLayoutParams videoParams;
    public final int fromWidth;
    public final int cameraFromHeight;
    public final int cameraToHeight;
    public final int toWidth;
    public final int fromHeight;
    public final int toHeight;
    public final int fromTop;
    public final int toTop;
    public final int left;
    public final int cameraFromWidth;
    public final int cameraToWidth;
    public final ViewGroup.MarginLayoutParams cameraParams;
    public final SmallWindowAnimationHelper helper;

    /**
     * Stored values keep the constructor's order, with cameraParams between left and cameraFromWidth. The
     * updateSecond call relies on that same order, so the two must change together.
     */
    public SmallWindowAnimationListener2(SmallWindowAnimationHelper helper, ViewGroup.MarginLayoutParams videoParams, int fromWidth, int toWidth, int fromHeight, int toHeight, int fromTop, int toTop, int left, ViewGroup.MarginLayoutParams cameraParams, int cameraFromWidth, int cameraToWidth, int cameraFromHeight, int cameraToHeight) {
        this.helper = helper;
        this.videoParams = videoParams;
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.fromTop = fromTop;
        this.toTop = toTop;
        this.left = left;
        this.cameraParams = cameraParams;
        this.cameraFromWidth = cameraFromWidth;
        this.cameraToWidth = cameraToWidth;
        this.cameraFromHeight = cameraFromHeight;
        this.cameraToHeight = cameraToHeight;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The helper goes first because updateSecond is static, and the animator is appended after
        // the captured values on each frame.
        SmallWindowAnimationHelper.updateSecond(this.helper, this.videoParams, this.fromWidth, this.toWidth, this.fromHeight, this.toHeight, this.fromTop, this.toTop, this.left, this.cameraParams, this.cameraFromWidth, this.cameraToWidth, this.cameraFromHeight, this.cameraToHeight, valueAnimator);
    }
}
