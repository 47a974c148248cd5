package com.welvelix.common.ui.mvp.view;

import android.content.Context;

/**
 * A screen a presenter talks to.
 */
public interface MvpView {
    Context getContext();
}
