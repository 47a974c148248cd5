package com.alsato.boost.shortcutboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.autoboost.BoostTestApps;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.PhoneBoostTest;
import com.alsato.boost.shortcutboost.receiver.ShortcutReceiver;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.ShadowProcessMemory.class)
public class ShortcutBoostTest {
    private Context context;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(PhoneBoostController.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        BoostTestApps.install(context);
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void oneTapBoostKillsTheAppsAndATapRightAfterIsSkipped() throws Exception {
        Intent intent = new Intent(context, ShortcutBoostActivity.class).setAction(Intent.ACTION_VIEW);
        ActivityController<ShortcutBoostActivity> controller = Robolectric.buildActivity(ShortcutBoostActivity.class, intent).setup();
        ShortcutBoostActivity activity = controller.get();
        BoostTestApps.waitUntil(() -> BoostTimeStore.getLastBoostTime(context) > 0);
        BoostTestApps.advance(3200);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.chat", shadowOf(activityManager).getBackgroundPackage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ku).getVisibility());
        assertEquals("2 apps boosted", ((TextView) activity.findViewById(R.id.wv)).getText().toString());

        // The second tap on the shortcut reaches the same screen.
        controller.newIntent(intent);
        BoostTestApps.advance(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tf).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ku).getVisibility());
    }

    @Test
    public void launcherConfirmingThePinRecordsTheShortcut() {
        new ShortcutReceiver().onReceive(context, new Intent());
        assertTrue(AppPrefs.hasTriedToAddShortcut(context));
    }
}
