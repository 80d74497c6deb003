/*
 * Converts dp values to pixels and reads the screen size in pixels, both from the display metrics.
 */
package com.dallalix.springs.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸转换
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; 5dp at density 2.75 is 13.75,
        // which becomes 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽高 [width, height]
     */
    public static int[] getScreenDispaly(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
