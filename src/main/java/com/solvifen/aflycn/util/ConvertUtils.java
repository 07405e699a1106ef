/*
 * Converts dp to pixels using the screen's display density.
 */
package com.solvifen.aflycn.util;

import android.content.Context;

public class ConvertUtils {

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // For 10 dp at density 2.625: 26.25 + 0.5 = 26.75, which the int cast truncates to 26.
        // Adding 0.5 rounds non-negative values to the nearest pixel.
        return (int) (dpValue * density + 0.5f);
    }
}
