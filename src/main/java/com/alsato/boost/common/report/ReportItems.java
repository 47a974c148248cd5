/*
 * Holds report items; PermissionAccessItem reports which of four guided permissions the app holds.
 */
package com.alsato.boost.common.report;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.common.PermissionGuideHelper;
import com.welvelix.report.ReportItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's items of the daily report.
 */
public final class ReportItems {

    /**
     * Static holder only; it is never instantiated.
     */
    private ReportItems() {
    }

    /**
     * The guided permissions that are granted, for example "Notification,Overlay", or "None".
     */
    public static class PermissionAccessItem implements ReportItem {
        @Override
        public String getValue(Context context) {
            // The checks run in a fixed order, so the value keeps that order: with usage and
            // overlay granted it is "Usage,Overlay".
            List<String> granted = new ArrayList<>();
            if (PermissionGuideHelper.isNotificationPermissionGranted(context)) {
                granted.add("Notification");
            }
            if (PermissionGuideHelper.isUsagePermissionGranted(context)) {
                granted.add("Usage");
            }
            if (PermissionGuideHelper.isAccessibilityPermissionGranted(context)) {
                granted.add("Accessibility");
            }
            if (PermissionGuideHelper.isOverlayPermissionGranted(context)) {
                granted.add("Overlay");
            }
            // With nothing granted the list is empty, and "None" is reported instead of an empty
            // string.
            return granted.isEmpty() ? "None" : TextUtils.join(",", granted);
        }
    }
}
