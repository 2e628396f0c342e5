package com.bytedance.ugc.window;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Same shape as SmallWindowAnimationListener1, but each frame goes to
 * SmallWindowAnimationHelper.updateSecond.
 */
public final class SmallWindowAnimationListener2 implements ValueAnimator.AnimatorUpdateListener {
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
     * Stored values keep the constructor's order, with params1 between value7 and value8. The
     * updateSecond call relies on that same order, so the two must change together.
     */
    public SmallWindowAnimationListener2(SmallWindowAnimationHelper smallWindowAnimationHelper, ViewGroup.MarginLayoutParams marginLayoutParams, int i, int i2, int i3, int i4, int i5, int i6, int i7, ViewGroup.MarginLayoutParams marginLayoutParams2, int i8, int i9, int i10, int i11) {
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
        // All fields are final, so every frame passes identical values and only the animator
        // differs.
        SmallWindowAnimationHelper.updateSecond(this.helper, this.params, this.value1, this.value2, this.value3, this.value4, this.value5, this.value6, this.value7, this.params1, this.value8, this.value9, this.value10, this.value11, valueAnimator);
    }
}
