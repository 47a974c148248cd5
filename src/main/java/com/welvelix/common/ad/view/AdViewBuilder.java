package com.welvelix.common.ad.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvelix.common.ad.model.AdCoverViews;
import com.welvelix.common.ad.model.AdLayoutConfig;
import com.welvelix.common.ad.provider.data.NativeAdData;

/**
 * Lays out a native ad: prepareView inflates the layout, bindAdData fills it, and getViewBinder
 * hands its views to the provider.
 */
public abstract class AdViewBuilder extends BaseAdViewBuilder {

    public AdViewBuilder(Context context) {
        super(context);
    }

    /**
     * Layout for providers that inflate it themselves.
     */
    public abstract int getTemplateLayout();

    public abstract AdLayoutConfig getTemplateStyle();

    public abstract void prepareView(Context context, ViewGroup container);

    public abstract void bindAdData(Context context, NativeAdData adData);

    public abstract AdCoverViews getViewBinder();

    public void onAdViewShown(Context context, View adView) {
    }
}
