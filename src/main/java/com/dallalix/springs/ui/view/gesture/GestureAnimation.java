/*
 * Shakes a view sideways to draw attention to it, such as the prompt text of the gesture screen.
 * setShakeAnimation moves the view up to 5dp right and back with a CycleInterpolator over 500ms,
 * and cleanShakeAnimation stops it.
 */
package com.dallalix.springs.ui.view.gesture;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.dallalix.springs.utils.DensityUtil;

/**
 * 手势提示文字的抖动动画
 */
public class GestureAnimation {
    private Context mContext;

    public GestureAnimation(Context context) {
        mContext = context;
    }

    public void setShakeAnimation(View view) {
        // Defaults to five back-and-forth cycles packed into the same 500ms.
        setShakeAnimation(view, 5);
    }

    public void setShakeAnimation(View view, int counts) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, DensityUtil.dp2px(mContext, 5), 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        view.startAnimation(translateAnimation);
    }

    public void cleanShakeAnimation(View view) {
        view.clearAnimation();
    }
}
