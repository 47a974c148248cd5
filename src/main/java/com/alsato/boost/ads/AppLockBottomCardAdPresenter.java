package com.alsato.boost.ads;

import android.content.Context;

import com.alsato.boost.R;
import com.welvelix.common.ad.view.LayoutAdRender;

public final class AppLockBottomCardAdPresenter extends LayoutAdRender {

    public AppLockBottomCardAdPresenter(Context context, String placement) {
        super(context, placement);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.hb;
    }

    @Override
    public final int getBackgroundColorRes() {
        // Background and foreground return the same color resource, so editing that resource
        // changes both.
        return R.color.i2;
    }

    @Override
    public final int getForegroundColorRes() {
        return R.color.i2;
    }
}
