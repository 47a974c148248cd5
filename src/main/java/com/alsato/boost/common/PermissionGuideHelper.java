/*
 * Drives the permission guide library for four permissions. At startup it installs app branding
 * and the permission type list. For each permission it checks the grant state, shows the guide,
 * and one minute later sends analytics saying whether the permission was granted. Each permission
 * has its own lazily fetched, cached PermissionGuide, a grant check and a guide launcher, all
 * built the same way, and hasPermission combines the four checks.
 */
package com.alsato.boost.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.welvelix.common.AppGlobals;
import com.welvelix.common.ExceptionReporter;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.permissionguide.BasePermissionGuideInfo;
import com.welvelix.common.permissionguide.business.PermissionGuideConfig;
import com.welvelix.common.permissionguide.PermissionGuideLauncher;
import com.welvelix.common.permissionguide.PermissionGuideManager;
import com.welvelix.common.permissionguide.guide.PermissionGuide;

public final class PermissionGuideHelper {

    private static PermissionGuide notificationGuide;
    private static PermissionGuide usageGuide;
    private static PermissionGuide accessibilityGuide;
    private static PermissionGuide overlayGuide;
    /**
     * Type codes passed to the manager's initPermissionTypes by initialize; the extra list is
     * empty.
     */
    private static int[] allPermissionTypes = new int[]{4, 3, 2, 1};
    private static int[] extraPermissionTypes = new int[0];

    interface PermissionChecker {
        boolean isGranted();
    }

    /**
     * Expects a single call. A second call reports an IllegalStateException through
     * ExceptionReporter and keeps the first guide info, but still resets the extra types and
     * reruns initPermissionTypes.
     */
    public static void initialize(Context context) {
        PermissionGuideManager manager = PermissionGuideManager.getInstance();
        PermissionGuideInfo info = new PermissionGuideInfo(context);
        int[] permissionTypes = allPermissionTypes;
        int[] extraTypes = extraPermissionTypes;
        if (permissionTypes == null) {
            throw new IllegalStateException("allPermissionTypes can not be null");
        }
        PermissionGuideConfig config = manager.config;
        if (config.guideInfo != null) {
            ExceptionReporter.getInstance().report(new IllegalStateException("Avoid call init multiple times!"));
        } else {
            config.guideInfo = info;
        }
        manager.extraPermissionTypes = extraTypes;
        manager.initPermissionTypes(permissionTypes);
    }

    private static PermissionGuide getNotificationGuide() {
        // Fetched from PermissionGuideConfig on first use and cached in the static field for later
        // calls.
        if (notificationGuide == null) {
            notificationGuide = PermissionGuideConfig
                    .getInstance()
                    .getGuide(5);
        }
        return notificationGuide;
    }

    public static boolean isNotificationPermissionGranted(Context context) {
        PermissionGuide guide = getNotificationGuide();
        int state = guide.getGrantState(context);
        // State 1 means granted outright, -1 defers to the guide's own isGranted, and any other
        // state counts as not granted. All four permissions use this same rule.
        return state == 1 || (state == -1 && guide.isGranted(context));
    }

    public static void guideNotificationPermission(Activity activity) {
        PermissionGuide guide = getNotificationGuide();
        guide.showGuide(activity);

        // The check reads the application context, so the delayed task holds no reference to the
        // activity.
        reportPermissionAfterDelay("Notification", new PermissionChecker() {
            @Override
            public boolean isGranted() {
                return isNotificationPermissionGranted(AppGlobals.applicationContext);
            }
        });
    }

    private static PermissionGuide getUsageGuide() {
        if (usageGuide == null) {
            usageGuide = PermissionGuideConfig
                    .getInstance()
                    .getGuide(8);
        }
        return usageGuide;
    }

    /**
     * True on API level 22 and higher. isUsagePermissionGranted does not test this itself; only
     * the delayed report in guideUsagePermission does.
     */
    public static boolean isUsageAccessSupported() {
        return Build.VERSION.SDK_INT >= 22;
    }

    public static boolean isUsagePermissionGranted(Context context) {
        PermissionGuide guide = getUsageGuide();
        int state = guide.getGrantState(context);
        return state == 1 || (state == -1 && guide.isGranted(context));
    }

    public static void guideUsagePermission(Activity activity) {
        PermissionGuide guide = getUsageGuide();
        guide.showGuide(activity);

        reportPermissionAfterDelay("Usage", new PermissionChecker() {
            @Override
            public boolean isGranted() {
                // Reported as granted only when usage access exists on this API level and the
                // guide reports it granted.
                return isUsageAccessSupported() && isUsagePermissionGranted(AppGlobals.applicationContext);
            }
        });
    }

    public static PermissionGuide getAccessibilityGuide() {
        if (accessibilityGuide == null) {
            accessibilityGuide = PermissionGuideConfig
                    .getInstance()
                    .getGuide(9);
        }
        return accessibilityGuide;
    }

    public static boolean isAccessibilityPermissionGranted(Context context) {
        PermissionGuide guide = getAccessibilityGuide();
        int state = guide.getGrantState(context);
        return state == 1 || (state == -1 && guide.isGranted(context));
    }

    public static void guideAccessibilityPermission(Activity activity) {
        PermissionGuide guide = getAccessibilityGuide();
        guide.showGuide(activity);

        reportPermissionAfterDelay("Accessibility", new PermissionChecker() {
            @Override
            public boolean isGranted() {
                return isAccessibilityPermissionGranted(AppGlobals.applicationContext);
            }
        });
    }

    public static PermissionGuide getOverlayGuide() {
        if (overlayGuide == null) {
            overlayGuide = PermissionGuideConfig
                    .getInstance()
                    .getGuide(1);
        }
        return overlayGuide;
    }

    public static boolean isOverlayPermissionGranted(Context context) {
        PermissionGuide guide = getOverlayGuide();
        int state = guide.getGrantState(context);
        return state == 1 || (state == -1 && guide.isGranted(context));
    }

    public static void guideOverlayPermission(Activity activity) {
        PermissionGuide guide = getOverlayGuide();
        guide.showGuide(activity);

        reportPermissionAfterDelay("Overlay", new PermissionChecker() {
            @Override
            public boolean isGranted() {
                return isOverlayPermissionGranted(AppGlobals.applicationContext);
            }
        });
    }

    /**
     * True when all four guided permissions are granted.
     */
    public static boolean hasPermission(Context context) {
        // Short-circuits in the order notification, usage, accessibility, overlay, so the first
        // missing grant stops the rest; usage is checked on every API level.
        return isNotificationPermissionGranted(context) && isUsagePermissionGranted(context)
                && isAccessibilityPermissionGranted(context) && isOverlayPermissionGranted(context);
    }

    public static void openGuideSettings(Activity activity) {
        PermissionGuideLauncher.open(activity);
    }

    /**
     * Posts the check through AppGlobals with a delay of 60,000 ms, so the grant is read one
     * minute after the guide opened; the guide call does not wait for it.
     */
    private static void reportPermissionAfterDelay(final String type, final PermissionChecker checker) {
        AppGlobals.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean granted = checker.isGranted();
                logPermissionGrant(type, granted);
            }
        }, 60 * 1000L);
    }

    /**
     * Always sends PermissionGrant with the type mapped to "true" or "false". A refusal also sends
     * PermissionGrantFailDevice with the type mapped to Build.MANUFACTURER, an underscore and the
     * SDK level, so a level 29 device gives its manufacturer followed by _29.
     */
    public static void logPermissionGrant(String permissionType, boolean granted) {
        AnalyticsTracker.getInstance().sendEvent("PermissionGrant", new AnalyticsTracker.EventParams().add(permissionType, String.valueOf(granted)).params);

        if (!granted) {
            AnalyticsTracker.getInstance().sendEvent("PermissionGrantFailDevice", new AnalyticsTracker.EventParams().add(permissionType, Build.MANUFACTURER + "_" + Build.VERSION.SDK_INT).params);
        }
    }

    /**
     * Supplies the library with the app name, theme color, app icon and guide icon from resources,
     * read through the application context on each call.
     */
    static final class PermissionGuideInfo extends BasePermissionGuideInfo {
        private Context appContext;

        PermissionGuideInfo(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        public final String getAppName() {
            return appContext.getString(R.string.ap);
        }

        @Override
        public final int getThemeColor() {
            return ContextCompat.getColor(appContext, R.color.f3);
        }

        @Override
        public final Drawable getAppIcon() {
            return ContextCompat.getDrawable(appContext, R.drawable.mh);
        }

        @Override
        public final Drawable getGuideIcon() {
            return AppCompatResources.getDrawable(appContext, R.drawable.hr);
        }
    }
}
