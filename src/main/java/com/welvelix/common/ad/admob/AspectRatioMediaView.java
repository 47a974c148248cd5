/*
 * A MediaView whose measured size follows a width-to-height ratio taken from two public fields,
 * with measuring delegated to AspectRatioLayout's shared calculation.
 */
package com.welvelix.common.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.formats.MediaView;
import com.welvelix.common.ui.view.AspectRatioLayout;

public final class AspectRatioMediaView extends MediaView {

    /**
     * Set both fields before the view is measured. AdmobNativeProvider sets them to 16 and 9.
     */
    public int aspectWidth;

    public int aspectHeight;

    public AspectRatioMediaView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // calcMeasureSpecs returns the adjusted width and height specs, and these replace the
        // parent's specs before normal measuring.
        int[] wh = AspectRatioLayout.calcMeasureSpecs(widthMeasureSpec, heightMeasureSpec, aspectWidth, aspectHeight);
        super.onMeasure(wh[0], wh[1]);
    }
}
