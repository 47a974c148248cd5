/*
 * Supplies the default card layout and its two colour resources; LayoutAdRender does the inflating
 * and binding.
 */
package com.welvelix.common.ad.view;

import android.content.Context;

import com.welvelix.common.ad.AdResourceIds;

/**
 * The ad library's default native card.
 */
public class DefaultNativeAdRender extends LayoutAdRender {

    /**
     * The super constructor calls the colour getters, so they must not read fields of this class,
     * which are not yet set at that point.
     */
    public DefaultNativeAdRender(Context context, String placement) {
        super(context, placement);
    }

    @Override
    public int getLayoutResId() {
        return AdResourceIds.layout.view_native_ad_card;
    }

    @Override
    public int getBackgroundColorRes() {
        return AdResourceIds.color.ad_card_bg;
    }

    @Override
    public int getForegroundColorRes() {
        return AdResourceIds.color.ad_card_frame;
    }
}
