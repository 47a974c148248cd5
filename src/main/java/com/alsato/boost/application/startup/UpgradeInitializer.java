/*
 * Records install and upgrade facts in AppPrefs. A fresh install saves version code 177 and the
 * channel id, and an upgrade saves the previous version code and, when that version is below 102,
 * copies the old toolbar settings into ToolbarSettings.
 */
package com.alsato.boost.application.startup;

import android.app.Application;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ChannelHelper;
import com.alsato.boost.toolbar.ToolbarSettings;

public final class UpgradeInitializer extends Initializer {

    @Override
    public void onFreshInstall(Application application) {
        AppPrefs.setFreshInstallVersionCode(application, 177);
        ChannelHelper.initChannel(application);
        // The channel is initialized before its id is read and stored.
        AppPrefs.setChannelId(application, ChannelHelper.getChannel(application).channelId);
    }

    @Override
    public void onUpgrade(Application application, int oldVersionCode) {
        AppPrefs.setDefaultVersionCode(application);
        AppPrefs.setLastVersionCode(application, oldVersionCode);
        // For example, an upgrade from 101 copies both the enabled flag and the style, while one
        // from 102 or later copies nothing.
        if (oldVersionCode < 102) {
            ToolbarSettings.setEnabled(application, AppPrefs.isNotificationToolbarEnabled(application));
            ToolbarSettings.setTheme(application, AppPrefs.getNotificationToolbarStyle(application));
        }
    }
}
