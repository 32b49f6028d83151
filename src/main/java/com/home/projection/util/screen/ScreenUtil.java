/*
 * Reads the current display height, in pixels, from the context's resource display metrics.
 */
package com.home.projection.util.screen;

import android.content.Context;

public class ScreenUtil {
    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
