/*
 * Test helpers that prepare a Robolectric application for the battery saver tests. resetSingletons
 * clears the feature singletons and the static float-window state. installUsedApp registers
 * packages, with an optional usage record. The grant methods allow usage stats, overlays and the
 * accessibility service. settingsPage and button build fake Settings windows whose root node holds
 * one clickable button. The force-stop test calls resetSingletons before it creates its manager,
 * then feeds settingsPage(button(...)) events to the accessibility service.
 */
package com.alsato.boost.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.lang.reflect.Field;

import com.alsato.boost.batterysaver.core.FloatWindowHelper;
import com.alsato.boost.batterysaver.core.HibernateManager;
import com.alsato.boost.networkanalysis.NetworkAnalysisController;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * Installed apps with their last use, the permissions the battery saver asks for, and the
 * App-info pages that the accessibility service sees.
 */
public final class BatterySaverTestApps {
    private BatterySaverTestApps() {
    }

    /**
     * The feature singletons keep the application of the test that made them; each test starts
     * without them.
     */
    public static void resetSingletons() throws ReflectiveOperationException {
        // Each listed class must declare a static field named instance. getDeclaredField looks
        // only at fields declared on that exact class, so a missing or inherited field throws
        // NoSuchFieldException, which is passed to the caller. setAccessible lets the write go
        // through even when the field is private.
        for (Class<?> type : new Class<?>[]{BatterySaverManager.class, HibernateManager.class, FloatWindowHelper.class, NetworkAnalysisController.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // These static flags sit outside the singleton and are cleared on their own. Otherwise a
        // shown window or a hibernated count from one test would carry into the next.
        FloatWindowHelper.sIsShown = false;
        FloatWindowHelper.sHibernatedCount = 0;
    }

    /**
     * The package is always installed. A usage record is added only when lastUsed is positive, and
     * its first, last and last-used timestamps all equal lastUsed. A lastUsed of 0 or less leaves
     * the app installed with no usage history. The uid is set on the ApplicationInfo, so lookups
     * by uid can find the package.
     */
    public static void installUsedApp(Application app, String packageName, String label, long lastUsed, int uid) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        applicationInfo.uid = uid;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        if (lastUsed > 0) {
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                            .setFirstTimeStamp(lastUsed).setLastTimeStamp(lastUsed).setLastTimeUsed(lastUsed).build());
        }
    }

    /**
     * Sets the usage-stats app-op to MODE_ALLOWED for the pair Process.myUid() and this package.
     * The mode is keyed by both, so it covers no other uid or package.
     */
    public static void grantUsageAccess(Application app) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    public static void grantOverlayAndAccessibility(Application app) {
        // The overlay permission is a global shadow flag. Accessibility is granted by writing the
        // service component, as package/class, into the secure setting that lists enabled
        // services. This write replaces whatever services the setting held before.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.alsato.boost.main.service.FCAccessibilityService");
    }

    /**
     * A Settings window whose one button carries the given text or view id.
     */
    public static AccessibilityEvent settingsPage(AccessibilityNodeInfo button) {
        // The button is the only child of an otherwise empty root, and the root is made the event
        // source. A search from the source therefore finds exactly one node. The package is
        // com.android.settings unless a test changes it afterwards.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        shadowOf(root).addChild(button);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        return event;
    }

    /**
     * Text and view id may each be null. The node starts clickable and enabled; a test can call
     * setEnabled(false) afterwards to imitate a greyed-out button.
     */
    public static AccessibilityNodeInfo button(String text, String viewId) {
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setText(text);
        button.setViewIdResourceName(viewId);
        button.setClickable(true);
        button.setEnabled(true);
        return button;
    }
}
