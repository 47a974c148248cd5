package com.alsato.boost.ads;

import android.content.Context;

import com.alsato.boost.R;

public final class AppLockTopCardSmallAdPresenter extends CardAdPresenter {

    public AppLockTopCardSmallAdPresenter(Context context, String placement) {
        super(context, placement);
    }

    /**
     * Only the layout differs here, and the colors come from CardAdPresenter's final getters.
     */
    @Override
    public final int getLayoutResId() {
        return R.layout.hd;
    }
}
