/*
 * Converts between density-independent pixels and pixels using the display density; for example,
 * 64 dp at density 2.75 gives 176 px.
 */
package com.welvelix.common.util;

import android.content.Context;

public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
