package com.welvelix.common.ad.model;

/**
 * View ids inside a template layout for providers that inflate the layout themselves. 0 means the
 * id is not set.
 */
public class AdLayoutConfig {
    public int mopubMediaLayoutResId;
    public int adChoiceImageViewResId;
    public int coverImageViewResId;
    public int iconImageViewResId;
    public int callToActionViewResId;
    public int titleViewResId;
    public int shortDescViewResId;
}
