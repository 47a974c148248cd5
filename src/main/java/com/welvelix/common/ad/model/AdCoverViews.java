package com.welvelix.common.ad.model;

import android.view.View;
import android.view.ViewGroup;

/**
 * The views of a native ad layout that a provider binds its ad to.
 */
public class AdCoverViews {
    public View rootView;
    public View headlineView;
    public View bodyView;
    public View callToActionView;
    public View iconView;
    public ViewGroup coverViewContainer;
    public ViewGroup adChoiceContainer;
}
