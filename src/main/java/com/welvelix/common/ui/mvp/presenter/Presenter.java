package com.welvelix.common.ui.mvp.presenter;

import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * Presenter driven by its view's host: takeView once the view exists, onStart/onStop with the
 * host, dropView and onDestroy when the host goes.
 */
public interface Presenter {
    void takeView(MvpView view);

    void dropView();

    void onStart();

    void onStop();

    void onDestroy();
}
