package com.welvelix.common.ad.view;

import android.content.Context;

import com.welvelix.common.ad.model.AdSourceInfo;

/**
 * Colours and padding the presenter applies around a native ad view.
 */
public abstract class BaseAdViewBuilder {
    public Context context;
    public AdSourceInfo adSourceInfo;
    public int frameBackgroundColor;
    public int framedViewBackgroundColor;
    public int padding;
    public boolean hasBackgroundColor;
    public int backgroundColor;

    public BaseAdViewBuilder(Context context) {
        this.context = context;
    }
}
