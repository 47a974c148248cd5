/*
 * Layout that tracks its own viewability through a helper created with a 50 percent visibility
 * threshold. The helper checks after each draw and each visibility change, and the layout passes a
 * listener on to it.
 */
package com.garleno.sdk.nativeads;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

class ViewabilityLayout extends RelativeLayout
{

    private static final int                     MINIMAL_PERCENTAGE_VIEW_VISIBILITY_FOR_IMPRESSION = 50;
    /**
     * One helper per layout, built with this layout and the threshold above.
     */
    private BaseViewabilityMonitoringHelper visibilityMonitoringHelper                          = new BaseViewabilityMonitoringHelper(this,
            MINIMAL_PERCENTAGE_VIEW_VISIBILITY_FOR_IMPRESSION);

    ViewabilityLayout(final Context context)
    {
        this(context, null);
    }

    ViewabilityLayout(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    ViewabilityLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        // A layout without a background skips onDraw unless drawing is turned on.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs on every redraw, so repaints after scrolling or layout changes lead to a new check.
        visibilityMonitoringHelper.viewabilityRelatedAction(false);
    }

    void setViewabilityListener(BaseViewabilityMonitoringHelper.ViewabilityListener viewabilityListener)
    {
        visibilityMonitoringHelper.setViewabilityListener(viewabilityListener);
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        // Called after super, so the helper sees the visibility that was just set.
        visibilityMonitoringHelper.onVisibilityChanged();
    }
}
