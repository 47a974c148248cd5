package com.welvelix.common.ui.view;

import android.view.View;

/**
 * Measure specs that keep a width:height ratio.
 */
public class AspectRatioLayout {

    /**
     * Keeps the width spec and makes the height exactly width * ratioHeight / ratioWidth when both
     * ratios are positive; else hands the specs back.
     */
    public static int[] calcMeasureSpecs(int widthMeasureSpec, int heightMeasureSpec, int ratioWidth, int ratioHeight) {
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            return new int[]{widthMeasureSpec, heightMeasureSpec};
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = width * ratioHeight / ratioWidth;
        return new int[]{widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
    }
}
