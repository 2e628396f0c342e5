package com.bytedance.ugc.window;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Forwards each animation frame, with the values captured at construction, to
 * SmallWindowAnimationHelper.updateFirst.
 */
public final class SmallWindowAnimationListener1 implements ValueAnimator.AnimatorUpdateListener {
    public final ViewGroup.MarginLayoutParams params;
    public final int value1;
    public final int value10;
    public final int value11;
    public final int value2;
    public final int value3;
    public final int value4;
    public final int value5;
    public final int value6;
    public final int value7;
    public final int value8;
    public final int value9;
    public final ViewGroup.MarginLayoutParams params1;
    public final SmallWindowAnimationHelper helper;

    /**
     * Arguments are stored unchanged and passed back in the same order. params1 sits between
     * value7 and value8, so reordering either list shifts every later value.
     */
    public SmallWindowAnimationListener1(SmallWindowAnimationHelper smallWindowAnimationHelper, ViewGroup.MarginLayoutParams marginLayoutParams, int i, int i2, int i3, int i4, int i5, int i6, int i7, ViewGroup.MarginLayoutParams marginLayoutParams2, int i8, int i9, int i10, int i11) {
        this.helper = smallWindowAnimationHelper;
        this.params = marginLayoutParams;
        this.value1 = i;
        this.value2 = i2;
        this.value3 = i3;
        this.value4 = i4;
        this.value5 = i5;
        this.value6 = i6;
        this.value7 = i7;
        this.params1 = marginLayoutParams2;
        this.value8 = i8;
        this.value9 = i9;
        this.value10 = i10;
        this.value11 = i11;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Runs on every frame with the same captured values; only the animator changes between
        // calls.
        SmallWindowAnimationHelper.updateFirst(this.helper, this.params, this.value1, this.value2, this.value3, this.value4, this.value5, this.value6, this.value7, this.params1, this.value8, this.value9, this.value10, this.value11, valueAnimator);
    }
}
