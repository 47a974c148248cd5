/*
 * Clicks the call assistant item, id 202, in the main screen's list twice. The first click comes
 * before the feature is enabled and its permissions are granted, and it must show the suggestion
 * dialog. The second click comes after both are in place and must start CallAssistantMainActivity.
 */
package com.alsato.boost.callassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.core.CallAssistantConfig;
import com.alsato.boost.callassistant.ui.activity.CallAssistantMainActivity;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The Advanced tab's call assistant entry: the guide asks for the permissions first, then the
 * entry opens the call assistant.
 */
@RunWith(RobolectricTestRunner.class)
public class CallAssistantEntryTest {

    @Test
    public void advancedTabOpensCallAssistantAfterItsGuide() {
        Application application = RuntimeEnvironment.getApplication();
        CallAssistantTestEnv.setUp();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted on the main looper during startup for half a second before the list
        // is searched.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // The clock moves 2 seconds before each click, which spaces the two clicks apart in system
        // time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        item(activity.findViewById(R.id.se), 202).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is looked up by its tag only after idling, because the fragment transaction
        // that shows it runs on the main looper.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("showSuggestCallAssistantDialog"));

        CallAssistantConfig.enable(application);
        // Grants exactly the permissions the manager reports as required, so the test follows
        // whatever that list contains.
        shadowOf(application).grantPermissions(BlackWhiteListManager.getRequiredPermissions());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        item(activity.findViewById(R.id.se), 202).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallAssistantMainActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * Walks only the direct children of the list and matches ThinkListItem children by item id,
     * skipping any other view. If nothing matches, the test fails with the id in the message.
     */
    private static View item(ThinkList list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ThinkListItem && ((ThinkListItem) child).getItemId() == id) {
                return child;
            }
        }
        throw new AssertionError("No list item " + id);
    }
}
