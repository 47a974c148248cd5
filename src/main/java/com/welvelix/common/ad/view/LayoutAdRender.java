/*
 * Turns a layout that contains the library's fixed ad view ids into an ad card. prepareView
 * inflates the layout and collects its views into coverViews, bindAdData fills those views from
 * NativeAdData, and getViewBinder returns them for the provider to register. prepareView must come
 * first, since the other two read coverViews. getTemplateStyle gives template providers the same
 * ids.
 */
package com.welvelix.common.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welvelix.common.ad.AdResourceIds;
import com.welvelix.common.ad.model.AdCoverViews;
import com.welvelix.common.ad.model.AdLayoutConfig;
import com.welvelix.common.ad.preload.AdPreloadManager;
import com.welvelix.common.ad.provider.data.NativeAdData;

/**
 * Builds the ad view from a layout holding the ad library's native ad ids.
 */
public abstract class LayoutAdRender extends AdViewBuilder {
    protected String placement;
    private AdCoverViews coverViews;

    public LayoutAdRender(Context context, String placement) {
        super(context);
        this.placement = placement;
        // Calls subclass getters from the constructor, before any subclass field is initialised.
        backgroundColor = ContextCompat.getColor(context, getBackgroundColorRes());
        hasBackgroundColor = true;
        // The framed view shares the card background; the frame itself takes the foreground
        // colour.
        framedViewBackgroundColor = backgroundColor;
        frameBackgroundColor = ContextCompat.getColor(context, getForegroundColorRes());
    }

    public abstract int getLayoutResId();

    public abstract int getBackgroundColorRes();

    public abstract int getForegroundColorRes();

    @Override
    public int getTemplateLayout() {
        return getLayoutResId();
    }

    @Override
    public AdLayoutConfig getTemplateStyle() {
        // A new config on each call, so one caller's changes do not reach another.
        AdLayoutConfig config = new AdLayoutConfig();
        config.titleViewResId = AdResourceIds.id.tv_ad_title;
        config.shortDescViewResId = AdResourceIds.id.tv_ad_body;
        config.iconImageViewResId = AdResourceIds.id.iv_ad_icon;
        config.callToActionViewResId = AdResourceIds.id.btn_ad_cta;
        config.mopubMediaLayoutResId = AdResourceIds.id.mv_ad_media;
        config.coverImageViewResId = AdResourceIds.id.iv_ad_cover;
        config.adChoiceImageViewResId = AdResourceIds.id.iv_ad_choice;
        return config;
    }

    @Override
    public void prepareView(Context context, ViewGroup container) {
        // Not attached to the container, which only supplies layout params; rootView still has to
        // be added to a parent.
        View rootView = LayoutInflater.from(context).inflate(getLayoutResId(), container, false);
        coverViews = new AdCoverViews();
        coverViews.rootView = rootView;
        // A layout lacking one of these ids leaves that field null.
        coverViews.headlineView = rootView.findViewById(AdResourceIds.id.tv_ad_title);
        coverViews.bodyView = rootView.findViewById(AdResourceIds.id.tv_ad_body);
        coverViews.iconView = rootView.findViewById(AdResourceIds.id.iv_ad_icon);
        coverViews.callToActionView = rootView.findViewById(AdResourceIds.id.btn_ad_cta);
        coverViews.coverViewContainer = rootView.findViewById(AdResourceIds.id.fl_ad_cover);
        coverViews.adChoiceContainer = rootView.findViewById(AdResourceIds.id.fl_ad_choice);
    }

    @Override
    public void bindAdData(Context context, NativeAdData adData) {
        // Missing views and views that are not TextViews are skipped by setText.
        setText(coverViews.headlineView, adData.headline);
        setText(coverViews.bodyView, adData.body);
        setText(coverViews.callToActionView, adData.callToAction);
        if (coverViews.iconView instanceof ImageView) {
            // A null or empty icon URL hides the icon, so no blank space remains; an icon view
            // that is not an ImageView is left as it is.
            if (TextUtils.isEmpty(adData.iconUrl)) {
                coverViews.iconView.setVisibility(View.GONE);
            } else {
                AdPreloadManager.getInstance().loadImage((ImageView) coverViews.iconView, adData.iconUrl);
            }
        }
    }

    private static void setText(View view, String text) {
        // instanceof is false for null, so a view absent from the layout is skipped.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    @Override
    public AdCoverViews getViewBinder() {
        // Null until prepareView runs.
        return coverViews;
    }
}
