package com.welvelix.common.ad.presenter.callback;

import com.welvelix.common.ad.g.a.PresenterCallback;

public interface SplashAdListener extends PresenterCallback {
}
