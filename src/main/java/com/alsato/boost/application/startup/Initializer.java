package com.alsato.boost.application.startup;

import android.app.Application;

/**
 * Base of the start-up modules that MainApplication runs. Each hook does nothing unless a module
 * overrides it: onAppCreate on every start, onFreshInstall or onUpgrade once, onGtmReady when the
 * remote config is first ready and onGtmRefreshed on each later refresh.
 */
public abstract class Initializer {

    public void onAppCreate(Application application) {
    }

    public void onFreshInstall(Application application) {
    }

    public void onUpgrade(Application application, int oldVersionCode) {
    }

    public void onGtmReady(Application application) {
    }

    public void onGtmRefreshed(Application application) {
    }
}
