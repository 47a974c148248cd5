/*
 * Loads a Google Tag Manager container on a background thread and keeps the holder and container
 * in static fields for typed reads. init starts the load, and GtmResultCallback later calls
 * onContainerReady and then onRefreshed, which fill the fields and notify the Listener. Until both
 * fields are set, every getter returns null or 0 and refresh does nothing.
 */
package com.welvelix.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

public final class GtmHelper {
    static final Logger2 logger = Logger2.createLogger(Logger2.decode("201B022C3A0B06021D"));
    private static ContainerHolder holder = null;
    @SuppressLint("StaticFieldLeak")
    private static Container container = null;
    /**
     * Only used to make onContainerReady ignore repeat calls; isReady checks holder and container
     * instead.
     */
    private static volatile boolean ready = false;
    private static volatile long versionId = 0L;
    private static Listener listener;

    public static void init(final Context context, final String containerId, final int defaultResourceId, Listener gtmListener) {
        // Stored before the thread starts, so the callbacks that read it always see it.
        listener = gtmListener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TagManager tagManager = TagManager.getInstance(context);
                    tagManager.setVerboseLoggingEnabled(false);

                    logger.info("initGoogleTagManager, containerId: " + containerId);

                    PendingResult<ContainerHolder> pendingResult = tagManager.loadContainerPreferNonDefault(containerId, defaultResourceId);

                    // Per the PendingResult API, the callback also runs if 2 seconds pass without
                    // a result, with a non-success status that GtmResultCallback reports as a
                    // failure.
                    pendingResult.setResultCallback(new GtmResultCallback(), 2, TimeUnit.SECONDS);
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        }).start();
    }

    @TargetApi(19)
    public static void enableVerboseLog() {
        try {
            // Reached by class name through reflection; the four reflective failures caught below
            // are logged, not thrown.
            Class.forName("com.google.android.gms.tagmanager.zzdi").getMethod("setLogLevel", int.class).invoke(null, 7);
        } catch (ClassNotFoundException | NoSuchMethodException
                | IllegalAccessException | InvocationTargetException e) {
            logger.error(e);
        }
    }

    static synchronized void onContainerReady(ContainerHolder containerHolder, Container container) {
        logger.info("==> onGtmReadyIfNeeded");

        if (ready) {
            return;
        }

        // Both fields are assigned before listener.onReady, so getters called from onReady already
        // see isReady() as true.
        holder = containerHolder;
        GtmHelper.container = container;

        if (listener != null) {
            listener.onReady();
        }

        ready = true;
    }

    public static String getString2(String keyName) {
        if (!isReady()) {
            logger.info("Gtm is not ready. Key:" + keyName);
            return null;
        }

        String valueStr = getContainer().getString(keyName);

        if (valueStr == null) {
            return null;
        }

        return valueStr.trim();
    }

    private static Container getContainer() {
        // Reads follow the holder's latest container; a null from the holder keeps the one stored
        // before, so isReady stays true.
        Container newContainer = holder.getContainer();
        if (newContainer != null) {
            container = newContainer;
        }

        return container;
    }

    public static long getLong2(String keyName) {
        if (!isReady()) {
            logger.info("Gtm is not ready. Key:" + keyName);
            return 0;
        }

        return getContainer().getLong(keyName);
    }

    public static boolean isReady() {
        return holder != null && container != null;
    }

    public static void refresh() {
        if (!isReady()) {
            // Ready之前不可使用key
            return;
        }

        holder.refresh();
    }

    public static long getVersionId() {
        return getLong2("GtmVersionId");
    }


    static synchronized void onRefreshed() {
        logger.info("==> onGtmRefreshed");

        long newVersionId = getLong2("GtmVersionId");

        // Notifies on the first refresh and then only when the version changes. For example, a
        // stored 0 and a read of 5 notifies and stores 5, a later 5 does not notify, and a 6 does.
        // A version that reads as 0 notifies on every refresh.
        if (versionId <= 0L || versionId != newVersionId) {
            versionId = newVersionId;

            if (listener != null) {
                listener.onUpdated();
            }
        }
    }

    /**
     * onReady fires at most once, from onContainerReady; onUpdated fires from onRefreshed.
     */
    public interface Listener {
        void onReady();

        void onUpdated();
    }
}
