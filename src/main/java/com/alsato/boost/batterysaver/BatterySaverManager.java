package com.alsato.boost.batterysaver;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Remembers when each app was hibernated, so a scan soon afterwards does not offer it again.
 */
public final class BatterySaverManager {
    /**
     * An app hibernated less than this long ago is left out of the scan.
     */
    private static final long RECENTLY_HIBERNATED_INTERVAL = 30 * 60 * 1000L;

    @SuppressLint("StaticFieldLeak")
    private static volatile BatterySaverManager instance;

    private final Context context;
    private final SharedPrefsProxy store = new SharedPrefsProxy("hibernated_apps");

    private BatterySaverManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BatterySaverManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BatterySaverManager.class) {
                if (instance == null) {
                    instance = new BatterySaverManager(context);
                }
            }
        }
        return instance;
    }

    public void recordHibernatedApp(String packageName) {
        store.putLong(context, packageName, System.currentTimeMillis());
    }

    public boolean isRecentlyHibernated(String packageName) {
        long hibernatedTime = store.getLong(context, packageName, 0);
        long now = System.currentTimeMillis();
        return hibernatedTime > 0 && hibernatedTime <= now && now - hibernatedTime < RECENTLY_HIBERNATED_INTERVAL;
    }
}
