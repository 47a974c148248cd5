/*
 * Maps Play licensing callbacks onto a LicenseVerifier.ResultListener: allow becomes LICENSED,
 * dontAllow becomes NOT_LICENSED and applicationError becomes ERROR, each passing its code through
 * unchanged. The two failing outcomes first send an analytics event, LiCheck2 or LiCheck3,
 * carrying that code as a string, and only then notify the listener.
 */
package com.alsato.boost.common;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.welvelix.common.track.AnalyticsTracker;

public final class LicenseCheckCallback implements LicenseCheckerCallback {

    final LicenseVerifier checker;

    final LicenseVerifier.ResultListener listener;

    public LicenseCheckCallback(LicenseVerifier checker, LicenseVerifier.ResultListener listener) {
        this.checker = checker;
        this.listener = listener;
    }

    @Override
    public final void allow(int reason) {
        listener.onResult(LicenseVerifier.ResultCode.LICENSED, reason);
    }

    @Override
    public final void dontAllow(int reason) {
        AnalyticsTracker.getInstance().sendEvent("LiCheck2", AnalyticsTracker.EventParams.create(String.valueOf(reason)));
        listener.onResult(LicenseVerifier.ResultCode.NOT_LICENSED, reason);
    }

    @Override
    public final void applicationError(int errorCode) {
        AnalyticsTracker.getInstance().sendEvent("LiCheck3", AnalyticsTracker.EventParams.create(String.valueOf(errorCode)));
        listener.onResult(LicenseVerifier.ResultCode.ERROR, errorCode);
    }
}
