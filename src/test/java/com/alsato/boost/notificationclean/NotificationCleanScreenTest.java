/*
 * Runs the notification cleaner's capture and main screen under Robolectric. The post helper
 * builds a real StatusBarNotification, adds it to the listener's shadow shade and passes it to
 * onNotificationPosted, so a test can tell which notifications the listener takes into
 * NotificationCleanCache and which it leaves. Other tests seed the cache through
 * NotificationCleanTest.addRecord and create NotificationCleanService to check its summary
 * notification. They then drive the main screen's rows, swipe and clean button, polling with
 * waitFor where the list updates later.
 */
package com.alsato.boost.notificationclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.main.service.AppNotificationListenerService;
import com.alsato.boost.notificationclean.business.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.core.NotificationCleanNotifier;
import com.alsato.boost.notificationclean.core.model.NotificationCleanCache;
import com.alsato.boost.notificationclean.core.model.NotificationCleanFilter;
import com.alsato.boost.notificationclean.service.NotificationCleanService;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.notificationclean.ui.adapter.ItemTouchCallback;
import com.alsato.boost.notificationclean.ui.adapter.NotificationCleanAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;


/**
 * The listener that takes junk notifications from the shade, and the main screen that lists and
 * cleans them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanScreenTest {
    private Application context;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(NotificationCleanCache.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationCleanNotifier.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The notification is added to the shade before it is announced, so getActiveNotifications
     * shows whether the listener cancelled it.
     */
    private StatusBarNotification post(AppNotificationListenerService listener, String packageName, int flags, PendingIntent contentIntent) {
        Notification notification = new Notification.Builder(context, "any")
                .setContentTitle("Title of " + packageName).setContentText("Text").setContentIntent(contentIntent).build();
        // Extra flags such as FLAG_ONGOING_EVENT are ORed in after build, on top of those the
        // builder set.
        notification.flags |= flags;
        // Every post uses this process's uid and user; only the package name varies.
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis());
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        return sbn;
    }

    @Test
    public void listenerTakesClearableNotificationsOfOtherAppsAndTheSummaryShowsTheCount() {
        NotificationCleanPrefs.setEnabled(context, true);
        // The bank app is whitelisted, so its notification should stay in the shade.
        NotificationCleanFilter.setWhitelisted(context, "com.example.bank", true);
        ServiceController<NotificationCleanService> summary = Robolectric.buildService(NotificationCleanService.class).create();
        AppNotificationListenerService listener = Robolectric.buildService(AppNotificationListenerService.class).create().get();
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent("open.chat"), 0);

        // Of the four posts, only this one is taken: it comes from another app, is clearable and
        // is not whitelisted. The app's own post, the ongoing music one and the bank's are left.
        post(listener, "com.example.chat", 0, open);
        post(listener, context.getPackageName(), 0, null);
        post(listener, "com.example.music", Notification.FLAG_ONGOING_EVENT, null);
        post(listener, "com.example.bank", 0, null);

        assertEquals(1, NotificationCleanCache.getInstance(context).getCount());
        // The held record's id, as a string, is the key under which the notifier saved the content
        // intent.
        int id = NotificationCleanCache.getInstance(context).getJunkNotifications().get(0).id;
        assertEquals(open, NotificationCleanNotifier.getInstance(context).pendingIntents.get(String.valueOf(id)));
        // Four were posted and one taken, so three remain in the shade.
        assertEquals(3, listener.getActiveNotifications().length);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The summary service's notification title carries the count of one.
        assertEquals(context.getString(R.string.notification_clean_junk_count, 1),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());

        // With the cleaner off, a post from a new app is not taken and the count stays at one.
        NotificationCleanPrefs.setEnabled(context, false);
        post(listener, "com.example.shop", 0, null);
        assertEquals(1, NotificationCleanCache.getInstance(context).getCount());
        summary.destroy();
    }

    @Test
    public void listenerOpensTheMainScreenOnceAccessIsGranted() {
        NotificationCleanPrefs.setEnabled(context, true);
        // The open-after-granted flag is what this test expects to make connecting open the main
        // screen.
        NotificationCleanPrefs.setOpenAfterGranted(context, true);
        AppNotificationListenerService listener = Robolectric.buildService(AppNotificationListenerService.class).create().get();

        // Stands in for the system binding the listener after access is granted.
        listener.onListenerConnected();

        boolean started = false;
        // Every started service is scanned, since the summary service need not be the first in the
        // queue.
        for (Intent service : shadowOf(context).getAllStartedServices()) {
            started |= NotificationCleanService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(started);
        Intent main = shadowOf(context).getNextStartedActivity();
        assertEquals(NotificationCleanMainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is told that access just succeeded, and the one-time flag is cleared
        // afterwards.
        assertTrue(main.getBooleanExtra("remind_open_success", false));
        assertFalse(NotificationCleanPrefs.shouldOpenAfterGranted(context));
    }

    @Test
    public void mainScreenListsTapsSwipesAndCleansTheJunkNotifications() throws Exception {
        // With access granted, the main screen lists the records instead of opening the guide, as
        // it does in the last test.
        NotificationCleanTest.setNotificationAccess(context, true);
        NotificationCleanPrefs.setEnabled(context, true);
        ServiceController<NotificationCleanService> summary = Robolectric.buildService(NotificationCleanService.class).create();
        int tapped = NotificationCleanTest.addRecord(context, "com.example.chat", "Hello");
        NotificationCleanNotifier.getInstance(context).pendingIntents.put(String.valueOf(tapped),
                PendingIntent.getActivity(context, 0, new Intent("open.chat"), 0));
        for (int i = 0; i < 3; i++) {
            NotificationCleanTest.addRecord(context, "com.example.shop", "Sale " + i);
        }
        // Delivers a start command to the summary service after the records exist.
        summary.startCommand(0, 1);

        ActivityController<NotificationCleanMainActivity> controller = Robolectric.buildActivity(NotificationCleanMainActivity.class).setup();
        final NotificationCleanMainActivity activity = controller.get();
        final RecyclerView list = activity.findViewById(R.id.ov);
        // Rows arrive later, so the test polls for all four before laying out the list, which
        // makes it bind rows.
        NotificationCleanTest.waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // The newest row is the last added; the first added, with its saved intent, is at the end.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Tapping a row with a saved intent sends that intent, and the row then leaves both the
        // list and the cache.
        assertEquals("open.chat", shadowOf(context).getNextStartedActivity().getAction());
        NotificationCleanTest.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, NotificationCleanCache.getInstance(context).getCount());

        // A row without a saved intent opens its app.
        ResolveInfo shop = new ResolveInfo();
        shop.activityInfo = new ActivityInfo();
        shop.activityInfo.packageName = "com.example.shop";
        shop.activityInfo.name = "com.example.shop.Main";
        // Registers a launcher activity for the shop package so the tap has an app entry to open.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.shop"), shop);
        // Row 0 is now the newest shop record, which has no saved intent.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("com.example.shop", shadowOf(context).getNextStartedActivity().getComponent().getPackageName());
        NotificationCleanTest.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Calls the touch callback's swipe handler directly for row 0; both the row and its cache
        // record go.
        new ItemTouchCallback((NotificationCleanAdapter) list.getAdapter())
                .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        NotificationCleanTest.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, NotificationCleanCache.getInstance(context).getCount());

        // The clean button; ten seconds of looper time let its delayed removal and result screen
        // run.
        activity.findViewById(R.id.ax).performClick();
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(0, NotificationCleanCache.getInstance(context).getCount());
        // The result text is formatted with 1, the one record left when clean was pressed.
        assertEquals(context.getString(R.string.gb, 1), ((TextView) activity.findViewById(R.id.xh)).getText().toString());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleaning everything also removes the summary notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // A result fragment is placed in R.id.lg.
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.lg));
        summary.destroy();
    }

    @Test
    public void mainScreenWithoutAccessOpensTheGuideAndClosesOnItsResult() {
        NotificationCleanTest.setNotificationAccess(context, false);
        ActivityController<NotificationCleanMainActivity> controller = Robolectric.buildActivity(NotificationCleanMainActivity.class).setup();
        NotificationCleanMainActivity activity = controller.get();

        // Without access, the main screen starts the guide for a result at once.
        Intent guide = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NotificationCleanGuideActivity.class.getName(), guide.getComponent().getClassName());
        // An OK result from the guide finishes the main screen.
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
