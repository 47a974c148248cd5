/*
 * Covers the cleaner's guide, summary notification, settings screen and removed-package receiver,
 * and holds three static helpers the other notification clean tests share. setNotificationAccess
 * writes the secure setting that lists enabled notification listeners. addRecord puts a record
 * straight into NotificationCleanCache and returns its id. waitFor polls a condition while idling
 * the main looper. Each test starts with the cache and notifier instance fields nulled and the
 * queue of already started services drained, so service and activity assertions see only what the
 * test triggers.
 */
package com.alsato.boost.notificationclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.alsato.boost.R;
import com.alsato.boost.notificationclean.business.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.business.event.NotificationCleanAllCompleteEvent;
import com.alsato.boost.notificationclean.business.event.NotificationCleanCompleteEvent;
import com.alsato.boost.notificationclean.business.event.NotificationCleanDisabledEvent;
import com.alsato.boost.notificationclean.core.NotificationCleanNotifier;
import com.alsato.boost.notificationclean.core.NotificationCleanReceiver;
import com.alsato.boost.notificationclean.core.model.NotificationCleanCache;
import com.alsato.boost.notificationclean.core.model.NotificationCleanFilter;
import com.alsato.boost.notificationclean.core.model.NotificationCleanRecord;
import com.alsato.boost.notificationclean.service.NotificationCleanService;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanSettingActivity;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The notification cleaner's guide, summary notification, settings and package clean-up.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanTest {
    private Application context;

    @Before
    public void setUp() {
        // Nulls the static instance fields, so records and saved intents from earlier tests are
        // not reused.
        ReflectionHelpers.setStaticField(NotificationCleanCache.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationCleanNotifier.class, "instance", null);
        // The app's start began its own services (the toolbar); the test looks at those it starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        context = RuntimeEnvironment.getApplication();
    }

    static void setNotificationAccess(Context context, boolean granted) {
        // When access is granted, the value is the listener's flattened component name, the form
        // this setting uses to list enabled listeners; when it is not, that name is absent.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", granted
                ? new ComponentName(context, "com.alsato.boost.main.service.AppNotificationListenerService").flattenToString()
                : "");
    }

    /**
     * Each call adds one record with postTime set to now. The id returned is the one the cache
     * assigned, and tests use it, as a string, as the key into the notifier's pendingIntents.
     */
    static int addRecord(Context context, String packageName, String title) {
        NotificationCleanRecord record = new NotificationCleanRecord();
        record.packageName = packageName;
        record.title = title;
        record.text = "text of " + title;
        record.postTime = System.currentTimeMillis();
        return NotificationCleanCache.getInstance(context).add(record);
    }

    /**
     * Checks the condition first, then runs up to 100 rounds of a 50 ms sleep and a main looper
     * idle, about five seconds in all. On timeout it returns quietly, leaving the next assertion
     * to fail.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void guideWithoutAccessTurnsTheCleanerOnAndLeadsToNotificationAccess() {
        setNotificationAccess(context, false);
        Activity guide = Robolectric.buildActivity(NotificationCleanGuideActivity.class).setup().get();

        // Without access, enabling turns the cleaner on and marks that the main screen should open
        // once access is granted.
        guide.findViewById(R.id.notificationclean_guide_enable).performClick();

        assertTrue(NotificationCleanPrefs.isEnabled(context));
        assertTrue(NotificationCleanPrefs.shouldOpenAfterGranted(context));
        // The user is sent to the system's notification listener settings, and the summary service
        // is started.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        assertEquals(NotificationCleanService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        // The guide reports OK and finishes; the main screen's own test shows that an OK result
        // closes it.
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideWithAccessKeepsTheMainScreenAndBackClosesIt() {
        setNotificationAccess(context, true);
        Activity guide = Robolectric.buildActivity(NotificationCleanGuideActivity.class).setup().get();
        guide.findViewById(R.id.notificationclean_guide_enable).performClick();
        assertTrue(NotificationCleanPrefs.isEnabled(context));
        // With access already held, the open-after-granted flag stays off and the guide returns
        // RESULT_CANCELED.
        assertFalse(NotificationCleanPrefs.shouldOpenAfterGranted(context));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(guide).getResultCode());
        assertTrue(guide.isFinishing());

        Activity second = Robolectric.buildActivity(NotificationCleanGuideActivity.class).setup().get();
        // Backing out of a new guide also returns RESULT_OK.
        second.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
    }

    @Test
    public void summaryNotificationCountsTheHeldNotificationsAndGoesAfterCleaning() {
        // The service is only created, not started, yet it still reacts to the events posted
        // below.
        ServiceController<NotificationCleanService> service = Robolectric.buildService(NotificationCleanService.class).create();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        addRecord(context, "com.example.chat", "Hello");
        addRecord(context, "com.example.shop", "Sale");

        // The complete event makes the service post one summary titled with the held count, here
        // 2.
        EventBus.getDefault().post(new NotificationCleanCompleteEvent());

        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification summary = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.notification_clean_junk_count, 2), shadowOf(summary).getContentTitle().toString());
        // The summary's tap intent targets MainActivity with the notification clean page action.
        Intent tap = shadowOf(summary.contentIntent).getSavedIntent();
        assertEquals("com.alsato.boost.main.ui.activity.MainActivity", tap.getComponent().getClassName());
        assertEquals("action_jump_feature_page_notification_clean", tap.getAction());

        // Once everything is cleaned, the summary is removed.
        EventBus.getDefault().post(new NotificationCleanAllCompleteEvent());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        EventBus.getDefault().post(new NotificationCleanCompleteEvent());
        // Disabling after a fresh complete event leaves no notification, and the service stops
        // itself.
        EventBus.getDefault().post(new NotificationCleanDisabledEvent());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void settingsSwitchTheCleanerAndEachAppsNotifications() throws Exception {
        setNotificationAccess(context, true);
        // One launcher app, labelled Chat, for the settings screen to list.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Main";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        chat.activityInfo.applicationInfo.nonLocalizedLabel = "Chat";
        chat.nonLocalizedLabel = "Chat";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, chat);

        ActivityController<NotificationCleanSettingActivity> controller =
                Robolectric.buildActivity(NotificationCleanSettingActivity.class).setup();
        final NotificationCleanSettingActivity activity = controller.get();
        final ThinkList apps = activity.findViewById(R.id.notificationclean_setting_apps);
        ThinkList enable = activity.findViewById(R.id.notificationclean_setting_enable);

        // Row 0 of the enable list is the cleaner switch; with access granted, a tap turns the
        // cleaner on.
        enable.getChildAt(0).performClick();
        assertTrue(NotificationCleanPrefs.isEnabled(context));
        // The app list fills in after the switch, so the test polls for its first child.
        waitFor(() -> ((ThinkList) activity.findViewById(R.id.notificationclean_setting_apps)).getChildCount() > 0);

        ThinkList appList = activity.findViewById(R.id.notificationclean_setting_apps);
        assertEquals(1, appList.getChildCount());
        // Each tap on the app row flips its whitelist entry: on, then off again.
        appList.getChildAt(0).performClick();
        assertTrue(NotificationCleanFilter.isWhitelisted(context, "com.example.chat"));
        appList.getChildAt(0).performClick();
        assertFalse(NotificationCleanFilter.isWhitelisted(context, "com.example.chat"));

        ((ThinkList) activity.findViewById(R.id.notificationclean_setting_enable)).getChildAt(0).performClick();
        // A second tap on the cleaner switch turns it off.
        assertFalse(NotificationCleanPrefs.isEnabled(context));
    }

    @Test
    public void settingsWithoutAccessOpenTheGuideInsteadOfSwitching() {
        setNotificationAccess(context, false);
        NotificationCleanSettingActivity activity = Robolectric.buildActivity(NotificationCleanSettingActivity.class).setup().get();

        ((ThinkList) activity.findViewById(R.id.notificationclean_setting_enable)).getChildAt(0).performClick();

        // Without access, the switch stays off and the tap opens the guide instead.
        assertFalse(NotificationCleanPrefs.isEnabled(context));
        assertEquals(NotificationCleanGuideActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removedPackageLosesItsRecordsAndWhitelistEntry() {
        int gone = addRecord(context, "com.example.chat", "Hello");
        addRecord(context, "com.example.shop", "Sale");
        NotificationCleanFilter.setWhitelisted(context, "com.example.chat", true);
        NotificationCleanNotifier.getInstance(context).pendingIntents.put(String.valueOf(gone),
                android.app.PendingIntent.getActivity(context, 0, new Intent(), 0));

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat"));
        // The receiver is called directly with a package-removed broadcast for the chat app.
        new NotificationCleanReceiver().onReceive(context, removed);

        // Only the shop record survives; the chat app's record, whitelist entry and saved intent
        // are all dropped.
        assertEquals(1, NotificationCleanCache.getInstance(context).getCount());
        assertEquals("com.example.shop", NotificationCleanCache.getInstance(context).getJunkNotifications().get(0).packageName);
        assertFalse(NotificationCleanFilter.isWhitelisted(context, "com.example.chat"));
        assertNull(NotificationCleanNotifier.getInstance(context).pendingIntents.get(String.valueOf(gone)));
    }
}
