/*
 * Converts dp to whole pixels by screen density, rounding to nearest.
 */
package com.bridaren.capture.helper;

import android.content.Context;

public class PixelUtil {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
