package com.welvelix.common.ui.view;

import android.view.View;

/**
 * Measuring for views that keep a width:height ratio.
 */
public final class AspectRatioLayout {

    private AspectRatioLayout() {
    }

    /**
     * Exact specs for the ratio: the height follows a known width, or the width a known height.
     * With no ratio, or neither side known, the specs are returned as given.
     */
    public static int[] calcMeasureSpecs(int widthMeasureSpec, int heightMeasureSpec, int ratioWidth, int ratioHeight) {
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            return new int[]{widthMeasureSpec, heightMeasureSpec};
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            height = width * ratioHeight / ratioWidth;
        } else if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            width = height * ratioWidth / ratioHeight;
        } else {
            return new int[]{widthMeasureSpec, heightMeasureSpec};
        }
        return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
    }
}
