/*
 * Drives NotificationCleanMainPresenter against an anonymous view that logs each callback as a
 * word in steps. The test also subscribes to NotificationCleanCompleteEvent and logs "summary"
 * into the same list, so view calls and bus events appear in one order. The single test clears
 * steps between its remove, reload and clean phases, so each assertion sees only its own phase.
 */
package com.alsato.boost.notificationclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.notificationclean.business.event.NotificationCleanCompleteEvent;
import com.alsato.boost.notificationclean.business.event.NotificationCleanFinishedEvent;
import com.alsato.boost.notificationclean.core.NotificationCleanNotifier;
import com.alsato.boost.notificationclean.core.model.NotificationCleanCache;
import com.alsato.boost.notificationclean.model.JunkNotificationList;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanMainContract;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanMainPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's steps, seen through its presenter with a recording view: removing one
 * notification updates the summary, cleaning empties the store before the rows animate away, and
 * a newly caught notification reloads the list.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanMainPresenterTest {
    private Application context;
    private final List<String> steps = new ArrayList<>();

    /**
     * Only the callbacks the presenter makes are logged; getContext hands it the test application.
     */
    private final NotificationCleanMainContract.NotificationCleanMainView view = new NotificationCleanMainContract.NotificationCleanMainView() {
        @Override
        public void showJunkNotifications(JunkNotificationList list) {
            steps.add("show " + list.getCount());
        }

        @Override
        public void onCleanAction() {
            steps.add("load");
        }

        @Override
        public void startRemoveAnimation() {
            steps.add("animate");
        }

        @Override
        public Context getContext() {
            return context;
        }
    };

    @Subscribe
    public void onComplete(NotificationCleanCompleteEvent event) {
        steps.add("summary");
    }

    @Before
    public void setUp() {
        // Clears the static instance fields of the cache and the notifier, so objects from earlier
        // tests are not reused.
        ReflectionHelpers.setStaticField(NotificationCleanCache.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationCleanNotifier.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void removeCleanAndNewNotificationsKeepTheStoreAndViewInStep() throws Exception {
        int first = NotificationCleanTest.addRecord(context, "com.example.chat", "Hello");
        NotificationCleanTest.addRecord(context, "com.example.shop", "Sale");
        NotificationCleanNotifier notifier = NotificationCleanNotifier.getInstance(context);
        // Gives the first record a saved intent, keyed by its id as a string, so the clean later
        // has an entry to drop from pendingIntents.
        notifier.pendingIntents.put(String.valueOf(first), PendingIntent.getActivity(context, 0, new Intent("open.chat"), 0));
        NotificationCleanMainPresenter presenter = new NotificationCleanMainPresenter();
        presenter.takeView(view);
        presenter.onStart();

        // Removing one of the two records logs load, then the summary event, then the one
        // remaining row.
        presenter.removeJunkNotification(first);
        // The list is shown later rather than during the call, so the test polls until the one-row
        // list appears.
        NotificationCleanTest.waitFor(() -> steps.contains("show 1"));
        assertEquals("[load, summary, show 1]", steps.toString());

        steps.clear();
        // This record goes into the cache directly, past the presenter; only the finished event
        // tells the presenter to reload.
        NotificationCleanTest.addRecord(context, "com.example.news", "News");
        EventBus.getDefault().post(new NotificationCleanFinishedEvent());
        NotificationCleanTest.waitFor(() -> steps.contains("show 2"));
        // The reload shows both records without another load or summary step.
        assertEquals("[show 2]", steps.toString());

        steps.clear();
        presenter.cleanJunkNotifications();
        // The animation starts at once, and the cache and saved intents are already empty when the
        // call returns, so the store is cleared before the rows leave.
        assertEquals("[animate]", steps.toString());
        assertEquals(0, NotificationCleanCache.getInstance(context).getCount());
        assertTrue(notifier.pendingIntents.isEmpty());
        presenter.onStop();
    }
}
