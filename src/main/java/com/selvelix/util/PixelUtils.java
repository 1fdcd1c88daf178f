/*
 * Returns the default display's width or height in pixels multiplied by density and truncated to
 * int, or -1 when the activity is null.
 */
package com.selvelix.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class PixelUtils {
    public static int getWidthOfPixel(Activity acty) {
        int w = -1;
        if (acty != null) {
            DisplayMetrics recMetric = new DisplayMetrics();
            acty.getWindowManager().getDefaultDisplay().getMetrics(recMetric);
            // For example, 1080 pixels at density 3.0 gives 3240.
            w = (int) (recMetric.widthPixels * recMetric.density);
        }
        return w;
    }

    public static int getHeightOfPixel(Activity acty) {
        int h = -1;
        if (acty != null) {
            DisplayMetrics recMetric = new DisplayMetrics();
            acty.getWindowManager().getDefaultDisplay().getMetrics(recMetric);
            h = (int) (recMetric.heightPixels * recMetric.density);
        }
        return h;
    }
}
