package com.alsato.boost.ads;

import android.content.Context;

import com.alsato.boost.R;
import com.welvelix.common.ad.view.LayoutAdRender;

public class CardAdPresenter extends LayoutAdRender {

    public CardAdPresenter(Context context, String placement) {
        super(context, placement);
    }

    /**
     * Left overridable so AppLockTopCardSmallAdPresenter can swap the layout. The color getters
     * are final and shared by subclasses.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.hc;
    }

    @Override
    public final int getBackgroundColorRes() {
        return R.color.i2;
    }

    @Override
    public final int getForegroundColorRes() {
        return R.color.i2;
    }
}
