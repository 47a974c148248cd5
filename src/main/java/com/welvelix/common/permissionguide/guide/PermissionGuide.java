/*
 * Checks and opens the system setting for one special permission type. isGranted asks the system
 * directly each time, checkState stores that answer in grantState, and getGrantState refreshes and
 * returns it. showGuide starts the matching settings screen and falls back to the general settings
 * screen when no activity handles it.
 */
package com.welvelix.common.permissionguide.guide;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

/**
 * Guides the user to the system screen where one special permission is turned on: 1 overlay, 5
 * notification access, 8 usage access, 9 accessibility; any other type opens the app's settings.
 */
public final class PermissionGuide {
    public static final int TYPE_OVERLAY = 1;
    public static final int TYPE_NOTIFICATION_ACCESS = 5;
    public static final int TYPE_USAGE_ACCESS = 8;
    public static final int TYPE_ACCESSIBILITY = 9;

    public final int type;
    /**
     * -1 until the first checkState, then 1 or 0; volatile so a check made on one thread is seen
     * by readers on another.
     */
    private volatile int grantState = -1;

    public PermissionGuide(int type) {
        this.type = type;
    }

    /**
     * 1 granted, 0 denied, checked from the system on each call.
     */
    public int getGrantState(Context context) {
        // Below Android M overlays need no grant, so 1 is returned without calling checkState, and
        // grantState stays as it was.
        if (type == TYPE_OVERLAY && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 1;
        }
        checkState(context);
        return grantState;
    }

    public void checkState(Context context) {
        grantState = isGranted(context) ? 1 : 0;
    }

    public boolean isGranted(Context context) {
        switch (type) {
            case TYPE_OVERLAY:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
            case TYPE_NOTIFICATION_ACCESS:
                // Notification access counts as granted when the app's package is among the
                // enabled listener packages.
                return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
            case TYPE_USAGE_ACCESS:
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // Usage access counts only when the app op is MODE_ALLOWED; any other mode, or a
                // missing AppOpsManager, is treated as not granted.
                return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
            case TYPE_ACCESSIBILITY:
                String services = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                // The setting lists enabled services as package/class entries, so the package
                // followed by a slash matches any of the app's own services; an empty or missing
                // setting means none.
                return !TextUtils.isEmpty(services) && services.contains(context.getPackageName() + "/");
            default:
                // Unknown types are always reported as not granted.
                return false;
        }
    }

    public void showGuide(Activity activity) {
        Intent intent;
        switch (type) {
            case TYPE_OVERLAY:
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                break;
            case TYPE_NOTIFICATION_ACCESS:
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                break;
            case TYPE_USAGE_ACCESS:
                intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                break;
            case TYPE_ACCESSIBILITY:
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                break;
            default:
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                break;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This fallback start is not wrapped, so if the general settings screen cannot be
            // opened either, the exception reaches the caller.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
