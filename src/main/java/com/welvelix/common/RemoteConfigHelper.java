/*
 * Wraps Firebase Remote Config in static state. init configures the shared instance, loads bundled
 * defaults, marks it ready, notifies the Listener and starts a fetch, then refetches every 12
 * hours on a Timer thread. Reads return null or 0 before init and use "test_"-prefixed keys in
 * test mode. Each successful fetch runs onRefreshed, which calls onUpdated when FrcVersionId
 * changes.
 */
package com.welvelix.common;

import com.alsato.boost.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

public final class RemoteConfigHelper {
    private static final Logger2 logger = Logger2.createLogger(Logger2.decode("211D0C2C3A0B06021D"));
    private static FirebaseRemoteConfig remoteConfig;
    private static Listener listener;
    private static boolean testMode;
    /**
     * Read only inside init, so setDevMode takes effect only when called before init.
     */
    private static boolean devMode;
    private static volatile boolean ready = false;

    private static volatile long lastVersion = 0L;

    public static void init(RemoteConfigHelper.Listener configListener) {
        listener = configListener;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        if (remoteConfig != null) {
            FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
            builder.setDeveloperModeEnabled(devMode);
            FirebaseRemoteConfigSettings remoteConfigSettings = builder
                    .setMinimumFetchIntervalInSeconds(1L)
                    .setFetchTimeoutInSeconds(10L)
                    .build();
            remoteConfig.setConfigSettings(remoteConfigSettings);

            // In developer mode, the java.util.logging logger named after FirebaseRemoteConfig is
            // set to Level.CONFIG, which lets its CONFIG-level messages through.
            if (remoteConfigSettings.isDeveloperModeEnabled()) {
                java.util.logging.Logger logger = java.util.logging.Logger.getLogger(FirebaseRemoteConfig.class.getName());
                logger.setLevel(Level.CONFIG);
            }
        }

        // 加载本地默认值
        // Bundled defaults are loaded before ready is set, so early reads see them.
        remoteConfig.setDefaults(R.xml.c);

        // ready is set before the first fetch completes, so reads right after init return the
        // defaults or the values activated earlier.
        ready = true;
        if (listener != null) {
            listener.onReady();
        }

        fetchAndActivate();

        // 每半天刷新一次
        new Timer().scheduleAtFixedRate(new TimerTask() {
            // First runs 43,200,000 ms (12 × 60 × 60 × 1000) after init and then every 43,200,000
            // ms on the Timer's own thread; the product fits in an int.
            @Override
            public void run() {
                RemoteConfigHelper.fetchAndActivate();
            }
        }, 1000 * 60 * 60 * 12, 1000 * 60 * 60 * 12);
    }

    public static void setTestMode(boolean testMode) {
        RemoteConfigHelper.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }


    public static void setDevMode(boolean devMode) {
        RemoteConfigHelper.devMode = devMode;
    }


    public static boolean isDevMode() {
        return devMode;
    }

    /**
     * In test mode "FrcVersionId" becomes "test_FrcVersionId", so getVersionId and onRefreshed
     * also read the test key.
     */
    private static String prefixKey(String key) {
        if (RemoteConfigHelper.testMode) {
            String temp = key;
            key = "test_" + (temp);
        }

        return key;
    }

    public static String getString(String keyName) {
        if (!isReady()) {
            logger.info("Frc is not ready. Key:" + keyName);
            return null;
        }

        keyName = prefixKey(keyName);

        String valueStr = remoteConfig.getString(keyName);

        if (valueStr == null) {
            return null;
        } else {
            return valueStr.trim();
        }
    }

    public static long getLong(String keyName) {
        if (!isReady()) {
            logger.info("Frc is not ready. Key:" + keyName);
            return 0;
        }

        keyName = prefixKey(keyName);
        return remoteConfig.getLong(keyName);
    }

    public static boolean isReady() {
        return remoteConfig != null && ready;
    }

    public static long getVersionId() {
        return getLong("FrcVersionId");
    }

    static void fetchAndActivate() {
        // Completion arrives asynchronously. Only a successful task calls onRefreshed; a failure
        // is just logged.
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    logger.info("Fetch and activate succeeded");
                    RemoteConfigHelper.onRefreshed();
                } else {
                    logger.info("Fetch failed");
                }
            }
        });
    }

    public static void refresh() {
        if (!isReady()) {
            // Ready之前不可使用key
            return;
        }

        if (remoteConfig != null) {
            fetchAndActivate();
        }
    }

    private synchronized static void onRefreshed() {
        logger.info("==> onFrcRefreshed");

        long newVersionId = getLong("FrcVersionId");

        // Same rule as in GtmHelper: the first success notifies, then only a changed FrcVersionId
        // does. For example, 0 to 3 notifies, but 3 to 3 does not.
        if (lastVersion <= 0L || lastVersion != newVersionId) {
            lastVersion = newVersionId;

            if (listener != null) {
                listener.onUpdated();
            }
        }
    }

    public interface Listener {
        void onReady();

        void onUpdated();
    }
}
