/*
 * Robolectric tests for the one-tap boost shortcut. Launching its activity runs a boost and shows
 * the result, and a second launch right after shows a different state. The last row of the
 * settings list pins a launcher shortcut, and the legacy broadcast path sends install requests for
 * the boost and game shortcuts. Before each test, setUp clears the controller singleton, installs
 * the test apps and pauses the choreographer. The process-memory shadow from PhoneBoostTest
 * applies to every test in the class.
 */
package com.alsato.boost.shortcutboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.autoboost.BoostTestApps;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.main.ui.activity.SettingsActivity;
import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.PhoneBoostTest;
import com.alsato.boost.shortcutboost.shortcut.ShortcutCreator;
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

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.ShadowProcessMemory.class)
public class ShortcutBoostTest {
    private Context context;

    @Before
    public void setUp() {
        // The controller keeps a static instance, and clearing it by reflection stops state from
        // an earlier test from carrying into this one.
        ReflectionHelpers.setStaticField(PhoneBoostController.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        BoostTestApps.install(context);
        // With the choreographer paused, frame-driven work waits until the test moves time with
        // BoostTestApps.advance.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void oneTapBoostKillsTheAppsAndATapRightAfterIsSkipped() throws Exception {
        Intent intent = new Intent(context, ShortcutBoostActivity.class).setAction(Intent.ACTION_VIEW);
        ActivityController<ShortcutBoostActivity> controller = Robolectric.buildActivity(ShortcutBoostActivity.class, intent).setup();
        ShortcutBoostActivity activity = controller.get();
        // The boost time is recorded only once the boost has run, so the clock is moved forward
        // after the work is done and not during it.
        BoostTestApps.waitUntil(() -> BoostTimeStore.getLastBoostTime(context) > 0);
        BoostTestApps.advance(3200);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager keeps the last package passed to killBackgroundProcesses, so
        // this checks that com.example.chat was among the apps killed and was the last one.
        assertEquals("com.example.chat", shadowOf(activityManager).getBackgroundPackage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ku).getVisibility());
        assertEquals("2 apps boosted", ((TextView) activity.findViewById(R.id.wv)).getText().toString());

        // The second tap on the shortcut reaches the same screen.
        controller.newIntent(intent);
        // Only 100 ms pass after the repeat launch. The assertions expect one view shown and the
        // result view hidden, which is the state the test name calls skipped.
        BoostTestApps.advance(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tf).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ku).getVisibility());
    }

    @Test
    public void addShortcutInSettingsPinsOneTapBoostAndTheLauncherConfirms() {
        ViewGroup list = Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.sc);
        // The last child of the settings list is clicked as the add-shortcut row, so this depends
        // on that row staying last.
        list.getChildAt(list.getChildCount() - 1).performClick();
        BoostTestApps.advance(100);
        // The first pinned shortcut is taken as the one this click requested, and its intent must
        // target ShortcutBoostActivity.
        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(ShortcutBoostActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        assertTrue(AppPrefs.hasTriedToAddShortcut(context));
    }

    @Test
    public void belowOTheLegacyBroadcastAsksForTheBoostAndGameShortcuts() {
        ShortcutCreator.addLegacyShortcut(context);
        ShortcutCreator.addLegacyGameShortcut(context, Arrays.asList(new GameApp("com.example.game", "com.example.game.Main")));
        List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
        // The two intents are read from the end of the broadcast list, boost before game, in the
        // order of the two calls above. Anything broadcast earlier in setup is ignored.
        Intent boost = sent.get(sent.size() - 2);
        Intent game = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", boost.getAction());
        assertEquals(ShortcutBoostActivity.class.getName(),
                ((Intent) boost.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", game.getAction());
        // The game shortcut does not name a component. It carries an action string that the app
        // resolves to its game boost page, and it also sends an icon extra.
        assertEquals("action_jump_feature_page_game_boost", ((Intent) game.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getAction());
        assertNotNull(game.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }
}
