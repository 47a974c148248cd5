/*
 * Exercises the app diary under Robolectric, with usage events, yearly stats and the usage-access
 * app op faked through shadows. setUp clears the AppDiaryFeature singleton and moves the default
 * time zone an hour ahead just after midnight; tearDown restores the zone. The usage tests seed
 * data, build AppDiaryActivity, wait with waitFor until the background load fills a list, then lay
 * the list out and read rows by view id. The other tests drive the settings list and its alarm,
 * the report receiver, the report dialog with its menu, and the developer page's report shortcut.
 */
package com.alsato.boost.appdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.appdiary.business.AppDiaryFeature;
import com.alsato.boost.appdiary.model.AppUsageReport;
import com.alsato.boost.appdiary.receiver.AppDiaryNotificationPublisher;
import com.alsato.boost.appdiary.settings.AppDiarySettings;
import com.alsato.boost.appdiary.ui.activity.AppDiaryActivity;
import com.alsato.boost.appdiary.ui.activity.AppDiaryDeveloperActivity;
import com.alsato.boost.appdiary.ui.activity.AppDiaryGuideActivity;
import com.alsato.boost.appdiary.ui.activity.AppDiaryReportActivity;
import com.alsato.boost.appdiary.ui.activity.AppDiarySettingsActivity;
import com.alsato.boost.appdiary.ui.fragment.TodayAppUsageFragment;
import com.alsato.boost.appdiary.ui.fragment.YearlyAppUsageFragment;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The app diary: usage screens, usage-access guide, settings, daily report notification, report
 * dialog and developer page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDiaryTest {
    private Application context;

    /**
     * JUnit creates a new instance for each test, so this field captures the zone from before any
     * change setUp makes.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // Clears the static field named instance, so the feature is rebuilt against this test's
        // application.
        ReflectionHelpers.setStaticField(AppDiaryFeature.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        // Today's sessions lie in the five minutes before now: just after midnight, run an hour
        // ahead so that they stay within today.
        Calendar now = Calendar.getInstance();
        // The window is 10 minutes although sessions start 5 minutes before now, which leaves some
        // margin. For example, from a UTC default at 00:04, the earliest session at 23:59 becomes
        // 00:59 in GMT+01:00.
        if (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) < 10) {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        }
    }

    @After
    public void tearDown() {
        // The default time zone is JVM-wide, so leaving it changed would shift every later test.
        TimeZone.setDefault(timeZone);
    }

    /**
     * Sets the usage-stats app op for this app's uid and package. MODE_IGNORED stands for access
     * not granted.
     */
    private void setUsageAccess(boolean granted) {
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private ShadowUsageStatsManager usageStats() {
        return shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE));
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, idling the main looper each round so work posted
     * from loader threads lands. The condition is checked once more after the loop, and the assert
     * fails the test if it never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Returns the list with id ol from the first attached fragment of the given type. It throws
     * AssertionError when no such fragment is attached.
     */
    private static RecyclerView listOf(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.ol);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The id must name a TextView, otherwise the cast throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sessions a few minutes before now: chat 2 min, then mail 1 min, then chat 30 s.
     */
    private long addTodaySessions() {
        // Offsets from start: chat 0–120 s, mail 120–180 s, chat 180–210 s. That gives chat 150 s,
        // mail 60 s and 210 s in total, the figures the developer-page test expects. The last
        // session ends 90 s before now.
        long start = System.currentTimeMillis() - 5 * 60_000L;
        usageStats().addEvent("com.example.chat", start, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usageStats().addEvent("com.example.chat", start + 120_000L, UsageEvents.Event.MOVE_TO_BACKGROUND);
        usageStats().addEvent("com.example.mail", start + 120_000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usageStats().addEvent("com.example.mail", start + 180_000L, UsageEvents.Event.MOVE_TO_BACKGROUND);
        usageStats().addEvent("com.example.chat", start + 180_000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usageStats().addEvent("com.example.chat", start + 210_000L, UsageEvents.Event.MOVE_TO_BACKGROUND);
        return start;
    }

    @Test
    public void withoutUsageAccessTheEmptyViewLeadsThroughTheGuideBackToTheDiary() {
        setUsageAccess(false);
        AppDiaryActivity diary = Robolectric.buildActivity(AppDiaryActivity.class).setup().get();
        // The view with id z3 is the empty view shown when usage access is missing.
        assertEquals(View.VISIBLE, diary.findViewById(R.id.z3).getVisibility());

        diary.findViewById(R.id.bb).performClick();

        Intent guideIntent = shadowOf(diary).getNextStartedActivity();
        assertEquals(AppDiaryGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // Opening the guide also finishes the diary, so the diary is rebuilt after access is
        // granted.
        assertTrue(diary.isFinishing());
        ActivityController<AppDiaryGuideActivity> guide = Robolectric.buildActivity(AppDiaryGuideActivity.class, guideIntent).setup();
        // When the guide is created, it sends the user to the system usage-access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(guide.get()).getNextStartedActivity().getAction());
        setUsageAccess(true);
        // Pausing, stopping and restarting stands in for the user coming back from settings. With
        // access now granted, the guide must open the diary and finish itself.
        guide.pause().stop().restart();
        assertEquals(AppDiaryActivity.class.getName(), shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.get().isFinishing());
    }

    @Test
    public void todayTabListsEachSessionWithStartTimeAndDurationUnderTheTotalMinutes() throws Exception {
        setUsageAccess(true);
        long start = addTodaySessions();
        AppDiaryActivity diary = Robolectric.buildActivity(AppDiaryActivity.class).setup().get();
        assertEquals(View.GONE, diary.findViewById(R.id.z3).getVisibility());
        final RecyclerView list = listOf(diary, TodayAppUsageFragment.class);
        // Four items: one header plus the three sessions, in time order.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Without a measure and layout pass, findViewHolderForAdapterPosition returns null because
        // no holders are bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // The header shows whole minutes: 210 s gives 3. The string is HTML, so the expected text
        // goes through Html.fromHtml to match what the view shows.
        assertEquals(android.text.Html.fromHtml(context.getString(R.string.a0p, 3L)).toString(), text(list.findViewHolderForAdapterPosition(0).itemView, R.id.xi));
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("com.example.chat", text(first, R.id.tk));
        // The start time is formatted in the default zone, which may be the shifted one from
        // setUp.
        assertEquals(new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(start), text(first, R.id.vl));
        assertEquals(context.getString(R.string.rq, 2L), text(first, R.id.xw));
        assertEquals("com.example.mail", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.tk));
        // A session under a minute uses the seconds string rr; the last chat session is 30 s.
        assertEquals(context.getString(R.string.rr, 30L), text(list.findViewHolderForAdapterPosition(3).itemView, R.id.xw));
    }

    @Test
    public void yearlyTabListsTheTotalsByApp() throws Exception {
        setUsageAccess(true);
        long now = System.currentTimeMillis();
        long day = 24 * 3600_000L;
        // Mail totals 2 h 1 min and chat 5 h. Both spans lie inside the last year.
        usageStats().addUsageStats(UsageStatsManager.INTERVAL_YEARLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.mail").setFirstTimeStamp(now - 30 * day).setLastTimeStamp(now - day)
                .setTotalTimeInForeground(2 * 3600_000L + 60_000L).build());
        usageStats().addUsageStats(UsageStatsManager.INTERVAL_YEARLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.chat").setFirstTimeStamp(now - 30 * day).setLastTimeStamp(now - day)
                .setTotalTimeInForeground(5 * 3600_000L).build());
        AppDiaryActivity diary = Robolectric.buildActivity(AppDiaryActivity.class).setup().get();
        final RecyclerView list = listOf(diary, YearlyAppUsageFragment.class);
        // One header plus one row per app.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // 5 h plus 2 h 1 min is 7 h 1 min, and the header shows 7 whole hours.
        assertEquals(android.text.Html.fromHtml(context.getString(R.string.a0o, 7L)).toString(), text(list.findViewHolderForAdapterPosition(0).itemView, R.id.xi));
        // Chat comes first because its total is larger.
        assertEquals("com.example.chat", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tk));
        assertEquals(context.getString(R.string.rp, 5L), text(list.findViewHolderForAdapterPosition(1).itemView, R.id.xw));
        assertEquals("com.example.mail", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.tk));
    }

    @Test
    public void settingsTurnTheReportOffAndOnAndMoveItsAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        AppDiarySettingsActivity settings = Robolectric.buildActivity(AppDiarySettingsActivity.class).setup().get();
        ThinkList list = settings.findViewById(R.id.sh);

        // The first row toggles the daily report. Turning it off must leave no alarm scheduled,
        // and turning it back on must schedule exactly one.
        list.getChildAt(0).performClick();
        assertFalse(AppDiarySettings.isDailyReportEnabled(context));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        list = settings.findViewById(R.id.sh);
        list.getChildAt(0).performClick();
        assertTrue(AppDiarySettings.isDailyReportEnabled(context));
        assertEquals(1, alarms.getScheduledAlarms().size());

        ((ThinkList) settings.findViewById(R.id.sh)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 5, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("24:00", AppDiarySettings.getDailyReportTime(context));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // "24:00" is scheduled as 00:00 strictly after now, which is the coming midnight.
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(0, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(Calendar.MINUTE));
        assertTrue(scheduled.get(0).getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void alarmPostsTheReportNotificationOnlyWhenEnabledAndGrantedAndItsTapOpensTheDiary() {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDiaryNotificationPublisher publisher = new AppDiaryNotificationPublisher();
        setUsageAccess(false);
        // The receiver is called directly with an explicit intent, with no alarm involved. Without
        // usage access it must post nothing under id 190307.
        publisher.onReceive(context, new Intent(context, AppDiaryNotificationPublisher.class));
        assertNull(shadowOf(notifications).getNotification(190307));

        setUsageAccess(true);
        AppDiarySettings.setDailyReportEnabled(context, false);
        publisher.onReceive(context, new Intent(context, AppDiaryNotificationPublisher.class));
        assertNull(shadowOf(notifications).getNotification(190307));

        // With both usage access and the setting on, the notification appears. Its tap intent
        // opens MainActivity with the diary jump action.
        AppDiarySettings.setDailyReportEnabled(context, true);
        publisher.onReceive(context, new Intent(context, AppDiaryNotificationPublisher.class));
        Notification notification = shadowOf(notifications).getNotification(190307);
        assertNotNull(notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("action_jump_feature_page_app_diary", tap.getAction());
    }

    @Test
    public void reportDialogShowsTheTopTwoAndOthersAndItsMenuDisablesTheReport() {
        // Top 30 min, second 10 min, total 45 min over 4 apps.
        AppUsageReport report = new AppUsageReport();
        report.topAppPackageName = "com.example.chat";
        report.topAppUsageTime = 30 * 60_000L;
        report.secondAppPackageName = "com.example.mail";
        report.secondAppUsageTime = 10 * 60_000L;
        report.totalUsageTime = 45 * 60_000L;
        report.usedAppCount = 4;
        // startReport only starts the activity; the test rebuilds it from the started intent.
        AppDiaryReportActivity.startReport(context, report);
        Intent intent = shadowOf(context).getNextStartedActivity();
        AppDiaryReportActivity activity = Robolectric.buildActivity(AppDiaryReportActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View view = ShadowDialog.getLatestDialog().findViewById(R.id.tl).getRootView();

        assertEquals("com.example.chat", text(view, R.id.tl));
        assertEquals(context.getString(R.string.rq, 30L), text(view, R.id.xz));
        assertEquals("com.example.mail", text(view, R.id.tm));
        // The "others" slice is 45 − 30 − 10 = 5 minutes.
        assertEquals(context.getString(R.string.rq, 5L), text(view, R.id.y1));
        // Three pie slices: top app, second app and others.
        assertEquals(3, ((lecho.lib.hellocharts.view.PieChartView) view.findViewById(R.id.mx)).getPieChartData().getValues().size());
        assertEquals("You used 4 apps for 45 minutes", text(view, R.id.vz));

        AppDiarySettings.setDailyReportEnabled(context, true);
        // The button bg opens a popup menu whose last row asks to turn the report off. The
        // negative button of the confirmation dialog is the one that turns the setting off.
        view.findViewById(R.id.bg).performClick();
        android.view.ViewGroup menu = (android.view.ViewGroup) shadowOf(context).getLatestPopupWindow().getContentView();
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppDiarySettings.isDailyReportEnabled(context));
    }

    @Test
    public void developerPageShowsTheReportNow() {
        setUsageAccess(true);
        addTodaySessions();
        AppDiaryDeveloperActivity developer = Robolectric.buildActivity(AppDiaryDeveloperActivity.class).setup().get();

        ((ThinkList) developer.findViewById(R.id.sh)).getChildAt(0).performClick();

        Intent intent = shadowOf(developer).getNextStartedActivity();
        assertEquals(AppDiaryReportActivity.class.getName(), intent.getComponent().getClassName());
        AppUsageReport report = intent.getParcelableExtra("report");
        assertEquals("com.example.chat", report.topAppPackageName);
        // Chat's two sessions, 120 s and 30 s, make it the top app with 150 s. The total over both
        // apps is 210 s.
        assertEquals(150_000L, report.topAppUsageTime);
        assertEquals(2, report.usedAppCount);
        assertEquals(210_000L, report.totalUsageTime);
    }
}
