/*
 * Holds the video and camera layout params, their start and end widths and heights, a start and
 * end left, and a single top. On every animation frame it hands all of these, with the animator,
 * to the static updateFirst method. The listener does no calculation itself. It differs from the
 * second listener only in varying left with one top, where that one varies top with one left, and
 * in calling updateFirst instead of updateSecond.
 */
package com.bytedance.ugc.window;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public final class SmallWindowAnimationListener1 implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Field declaration order differs from the parameter order and has no effect; only the
     * constructor order and the updateFirst argument order must match.
     */
    public final ViewGroup.MarginLayoutParams videoParams;
    public final int fromWidth;
    public final int cameraFromHeight;
    public final int cameraToHeight;
    public final int toWidth;
    public final int fromHeight;
    public final int toHeight;
    public final int fromLeft;
    public final int toLeft;
    public final int top;
    public final int cameraFromWidth;
    public final int cameraToWidth;
    public final ViewGroup.MarginLayoutParams cameraParams;
    public final SmallWindowAnimationHelper helper;

    /**
     * Arguments are stored unchanged and passed back in the same order. cameraParams sits between
     * top and cameraFromWidth, so reordering either list shifts every later value.
     */
    public SmallWindowAnimationListener1(SmallWindowAnimationHelper helper, ViewGroup.MarginLayoutParams videoParams, int fromWidth, int toWidth, int fromHeight, int toHeight, int fromLeft, int toLeft, int top, ViewGroup.MarginLayoutParams cameraParams, int cameraFromWidth, int cameraToWidth, int cameraFromHeight, int cameraToHeight) {
        this.helper = helper;
        this.videoParams = videoParams;
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.fromLeft = fromLeft;
        this.toLeft = toLeft;
        this.top = top;
        this.cameraParams = cameraParams;
        this.cameraFromWidth = cameraFromWidth;
        this.cameraToWidth = cameraToWidth;
        this.cameraFromHeight = cameraFromHeight;
        this.cameraToHeight = cameraToHeight;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The helper is passed explicitly because updateFirst is static, and the animator comes
        // last, after every captured value.
        SmallWindowAnimationHelper.updateFirst(this.helper, this.videoParams, this.fromWidth, this.toWidth, this.fromHeight, this.toHeight, this.fromLeft, this.toLeft, this.top, this.cameraParams, this.cameraFromWidth, this.cameraToWidth, this.cameraFromHeight, this.cameraToHeight, valueAnimator);
    }
}
