package com.welvelix.common.ad.view;

import android.content.Context;

/**
 * Layout options of a placement's ad view.
 */
public class AdLayoutOptions {
    public Context context;
    public String placement;

    public AdLayoutOptions(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }
}
