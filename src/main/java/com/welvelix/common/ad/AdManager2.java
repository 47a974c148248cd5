/*
 * Process-wide holder of interstitial presenters keyed by string, split into an active map and a
 * pending map. isAdReady consults only the active map. Each AdCleanupTask is bound to one key.
 * When its ad closes or fails to load, it destroys the presenter under that key, looking in the
 * active map first and then the pending map. It then removes the key from both maps while holding
 * the manager's lock.
 */
package com.welvelix.common.ad;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.presenter.AdPresenterLifecycle;
import com.welvelix.common.ad.presenter.InterstitialPresenter;
import com.welvelix.common.ad.presenter.callback.AdCallbackBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps ad presenters by key and destroys them once their ads are done.
 */
public class AdManager2 {
    public static final Logger2 logger = Logger2.createLogger(Logger2.decode("260B260A2B0204141B061036061A240E0C0C3A2419091B1D0B330B1315"));

    @SuppressLint("StaticFieldLeak")
    private static volatile AdManager2 instance;

    public Context appContext;

    public final Map<String, InterstitialPresenter> adProviderMap = new HashMap<>();
    public final Map<String, InterstitialPresenter> pendingAdProviderMap = new HashMap<>();

    private AdManager2(Context context) {
        // Keeping only the application context lets the singleton outlive any Activity. Once the
        // instance exists, the context given on later getInstance calls is ignored.
        appContext = context.getApplicationContext();
    }

    public static AdManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager2.class) {
                if (instance == null) {
                    instance = new AdManager2(context);
                }
            }
        }
        return instance;
    }

    /**
     * An unknown key, or one that is only in the pending map, reports false.
     */
    public final boolean isAdReady(String presentName) {
        InterstitialPresenter presenter = adProviderMap.get(presentName);
        if (presenter == null) {
            return false;
        }
        return presenter.isLoaded();
    }

    public final class AdCleanupTask extends AdCallbackBase {
        private String adKey;

        public AdCleanupTask(String adKey) {
            this.adKey = adKey;
        }

        @Override
        public final void onAdClosed() {
            // Locking the outer manager serialises cleanups for all keys with each other.
            synchronized (AdManager2.this) {
                AdPresenterLifecycle adPres = adProviderMap.get(adKey);
                if (adPres == null) {
                    adPres = pendingAdProviderMap.get(adKey);
                }
                if (adPres != null) {
                    adPres.destroy(appContext);
                }
                // Both removals run even when no presenter was found, so the key is gone from both
                // maps after every close or failure.
                adProviderMap.remove(adKey);
                pendingAdProviderMap.remove(adKey);
            }
        }

        @Override
        public final void onAdFailedToLoad() {
            synchronized (AdManager2.this) {
                AdPresenterLifecycle adPres = adProviderMap.get(adKey);
                if (adPres == null) {
                    adPres = pendingAdProviderMap.get(adKey);
                }
                if (adPres != null) {
                    adPres.destroy(appContext);
                }
                adProviderMap.remove(adKey);
                pendingAdProviderMap.remove(adKey);
            }
        }
    }
}
