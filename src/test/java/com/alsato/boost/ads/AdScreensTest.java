/*
 * Drives two ad screens through Robolectric. The app wall test saves an AppWall config into
 * AdConfigCache before the activity starts, fills the ListView and checks both the rows and the
 * store intent a tap starts. The developer screen test clicks its checkboxes by position and reads
 * the resulting switches back through AdShowChecker, AdConfigManager and TestDeviceUtils.
 */
package com.alsato.boost.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.ads.ui.activity.AdsDeveloperActivity;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.config.TestDeviceUtils;
import com.welvelix.common.ad.think.AdConfigCache;
import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app wall lists the maker's promoted apps from its config and opens a tapped one's store
 * page; the ads developer screen toggles the ad library's switches.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    @Test
    public void appWallListsPromotedAppsAndOpensTheirStorePage() {
        AdTestEnv env = new AdTestEnv();
        // The config is saved before the activity starts, and its two entries appear in the list
        // in the same order.
        AdConfigCache.getInstance(env.app).saveConfig("{\"AppWall\":["
                + "{\"packageName\":\"com.example.vault\",\"name\":\"Photo Vault\",\"description\":\"Keep photos private\"},"
                + "{\"packageName\":\"com.example.notes\",\"name\":\"Quick Notes\",\"description\":\"Notes in one tap\"}]}");
        ThinkAppWallActivity activity = Robolectric.setupActivity(ThinkAppWallActivity.class);
        ListView listView = activity.findViewById(R.id.lv_app_wall);
        // populateItems lays the ListView out, so its children exist without a real layout pass.
        shadowOf(listView).populateItems();

        assertEquals(2, listView.getChildCount());
        // Row 1 is the second JSON entry, which shows that the order is kept.
        assertEquals("Quick Notes", ((TextView) listView.getChildAt(1).findViewById(R.id.tv_ad_title)).getText().toString());
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.vault", intent.getDataString());
    }

    @Test
    public void developerScreenTogglesTheAdSwitches() {
        AdTestEnv env = new AdTestEnv();
        AdsDeveloperActivity activity = Robolectric.setupActivity(AdsDeveloperActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the screen's layout: the content's first child is a ScrollView whose first
        // child holds the switches; indexes 0 and 4 depend on the order in which the screen adds
        // them.
        ViewGroup switches = (ViewGroup) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        // Before any switch is set, the placement is not enabled in the config and cannot show.
        assertFalse(AdShowChecker.canShowAd("MainEnterInterstitial"));

        ((CheckBox) switches.getChildAt(0)).performClick();
        // The first checkbox turns always-show on, which lets the placement show even though it is
        // not enabled.
        assertTrue(AdConfigManager.getInstance().shouldAlwaysShowAd());
        assertTrue(AdShowChecker.canShowAd("MainEnterInterstitial"));

        ((CheckBox) switches.getChildAt(4)).performClick();
        // The fifth checkbox marks the device as a test device.
        assertTrue(TestDeviceUtils.isTestDevice(env.app));
    }
}
