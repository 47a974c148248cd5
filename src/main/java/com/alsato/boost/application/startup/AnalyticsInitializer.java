/*
 * Sets up daily reporting and stores the analytics tracking ids once remote config is ready. The
 * reporter gets a single report item and the install time, and the page-view and event track ids
 * are read from ConfigManager and saved to AppPrefs.
 */
package com.alsato.boost.application.startup;

import android.app.Application;
import android.text.TextUtils;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.report.ReportItems;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.dailyreport.DailyReporter;
import com.welvelix.report.ReportItem;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsInitializer extends Initializer {

    @Override
    public void onGtmReady(Application application) {
        DailyReporter dailyReporter = DailyReporter.getInstance();

        final Map<String, ReportItem> reportItemMap = new HashMap<>();
        reportItemMap.put("PermissionAccess", new ReportItems.PermissionAccessItem());
        // The install time is the value LifecycleInitializer.onFreshInstall stored, and the map
        // holds one item under the "PermissionAccess" key.
        dailyReporter.setup(reportItemMap, AppPrefs.getInstallTime(application));

        String appPageViewTrackId = ConfigManager.getInstance().getString("fc_GaTrackIdPv", "UA-000000000-1");
        // TextUtils.isEmpty is true for both null and empty, so the stored id is left unchanged
        // only when the config returns an empty value; otherwise the remote value or the given
        // default is written.
        if (!TextUtils.isEmpty(appPageViewTrackId)) {
            AppPrefs.setGaPvTrackId(application, appPageViewTrackId);
        }

        String appEventTrackId = ConfigManager.getInstance().getString("fc_GaTrackIdEvent", "UA-000000000-1");
        if (!TextUtils.isEmpty(appEventTrackId)) {
            AppPrefs.setGaEventTrackId(application, appEventTrackId);
        }
    }
}
