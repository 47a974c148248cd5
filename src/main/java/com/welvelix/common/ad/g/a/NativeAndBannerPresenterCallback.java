package com.welvelix.common.ad.g.a;

public interface NativeAndBannerPresenterCallback extends PresenterCallback {
}
