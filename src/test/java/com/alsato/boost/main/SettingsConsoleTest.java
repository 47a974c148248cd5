/*
 * Drives the settings list, the About screen and the developer console under Robolectric by
 * clicking rows found by their visible title, then checks either a stored preference or the
 * component of the next started activity. Rows are found with the `row` helper from
 * `SettingsScreensTest`, and list dialogs are answered with its `chooseInLatestDialog`, which
 * idles the main looper before and after the click. The switch tests read a flag before clicking
 * and assert its inverse afterwards, so they do not depend on the flag's starting value.
 * `assertOpens` and `consoleRow` are the local helpers the tests share.
 */
package com.alsato.boost.main;

import static com.alsato.boost.main.SettingsScreensTest.chooseInLatestDialog;
import static com.alsato.boost.main.SettingsScreensTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alsato.boost.R;
import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;
import com.alsato.boost.common.ui.CommonUtils;
import com.alsato.boost.main.ui.activity.AboutActivity;
import com.alsato.boost.main.ui.activity.ChooseLanguageActivity;
import com.alsato.boost.main.ui.activity.NotificationSettingActivity;
import com.alsato.boost.main.ui.activity.SettingsActivity;
import com.alsato.boost.main.ui.activity.developer.DeveloperActivity;
import com.alsato.boost.main.ui.activity.developer.LicenseDeveloperActivity;
import com.alsato.boost.main.ui.activity.developer.MiscInfoDebugActivity;
import com.alsato.boost.notificationclean.business.NotificationCleanPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings with its temperature unit and auto boost switch, the About screen's developer door and
 * the developer console's switches and pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsConsoleTest {

    @Test
    public void fahrenheitChosenInSettingsIsWhatTemperaturesShow() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The temperature unit row sits in the `sf` list; clicking it opens a list dialog that is
        // answered on the next line.
        row(activity.findViewById(R.id.sf), activity.getString(R.string.oc)).performClick();
        // Choosing list position 1 is stored as unit 2, as the first assertion checks.
        chooseInLatestDialog(1);

        assertEquals(2, AppPrefs.getTemperatureUnit(activity));
        // With that unit, an input of 40 is formatted through the `vs` string as 104, the
        // Fahrenheit value of 40 degrees Celsius (40 × 9 / 5 + 32 = 104).
        assertEquals(activity.getString(R.string.vs, 104f), CommonUtils.formatTemperature(activity, 40f));
    }

    @Test
    public void autoBoostSwitchInSettingsTurnsAutoBoostOnAndOff() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        ViewGroup list = activity.findViewById(R.id.sc);
        // The flag is read through the context held by the `AutoBoostManager` singleton, the same
        // way as in both assertions below.
        boolean before = AutoBoostController.isAutoBoostEnabled(AutoBoostManager.getInstance(activity).context);

        row(list, activity.getString(R.string.z8)).performClick();
        assertEquals(!before, AutoBoostController.isAutoBoostEnabled(AutoBoostManager.getInstance(activity).context));
        // A second click must restore the first value, which shows the row toggles the flag rather
        // than only setting it.
        row(list, activity.getString(R.string.z8)).performClick();
        assertEquals(before, AutoBoostController.isAutoBoostEnabled(AutoBoostManager.getInstance(activity).context));
    }

    @Test
    public void settingsRowsOpenReminderLanguageAndAboutScreens() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The reminder row is in the `sc` list, while the language and About rows are in `sf`, so
        // each lookup must use the matching list; otherwise `row` throws an `AssertionError`
        // listing the texts it saw.
        assertOpens(activity, row(activity.findViewById(R.id.sc), activity.getString(R.string.a08)),
                NotificationSettingActivity.class);
        assertOpens(activity, row(activity.findViewById(R.id.sf), activity.getString(R.string.cs)),
                ChooseLanguageActivity.class);
        assertOpens(activity, row(activity.findViewById(R.id.sf), activity.getString(R.string.ac)),
                AboutActivity.class);
    }

    @Test
    public void aboutDoorRefusesAWrongPassphraseAndOpensOnceTheDoorWasOpened() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        // The `uf` view reacts to a long click; idling the looper lets the passphrase dialog show
        // before it is fetched as the latest dialog.
        activity.findViewById(R.id.uf).performLongClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The passphrase field is taken as the first `EditText` found depth-first under the
        // dialog's decor view.
        EditText passphrase = findEditText(dialog.getWindow().getDecorView());
        passphrase.setText("open sesame");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();

        // After a wrong passphrase the positive button leaves the dialog open, starts nothing and
        // leaves the door flag unset.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(AppPrefs.isDeveloperDoorOpened(activity));

        // Once the door flag is set in preferences, the same long click starts
        // `DeveloperActivity`.
        AppPrefs.setDeveloperDoorOpened(activity);
        assertOpens(activity, activity.findViewById(R.id.uf), DeveloperActivity.class);
    }

    @Test
    public void developerSwitchesChangeTheFlagsTheyName() {
        DeveloperActivity activity = Robolectric.setupActivity(DeveloperActivity.class);
        boolean debug = AppPrefs.isDebugEnabled(activity);
        // Console rows are titled with fixed English strings and may sit in any of four lists, so
        // they are found through `consoleRow`.
        consoleRow(activity, "Enable Debug Log").performClick();
        assertEquals(!debug, AppPrefs.isDebugEnabled(activity));

        boolean shortcut = AppPrefs.isAlwaysAddShortcutEnabled(activity);
        consoleRow(activity, "Always Add Shortcut").performClick();
        assertEquals(!shortcut, AppPrefs.isAlwaysAddShortcutEnabled(activity));

        // The NC debug flag is kept in `NotificationCleanPrefs`, not `AppPrefs`, so it is read
        // from there.
        boolean ncDebug = NotificationCleanPrefs.isDebugEnabled(activity);
        consoleRow(activity, "Enable NC Debug").performClick();
        assertEquals(!ncDebug, NotificationCleanPrefs.isDebugEnabled(activity));
    }

    @Test
    public void developerItemsOpenTheLicenseMiscInfoAndNotificationAccessPages() {
        DeveloperActivity activity = Robolectric.setupActivity(DeveloperActivity.class);
        // Each `assertOpens` takes the next started intent off Robolectric's queue, so the three
        // checks do not see each other's intents.
        assertOpens(activity, consoleRow(activity, "License"), LicenseDeveloperActivity.class);
        assertOpens(activity, consoleRow(activity, "Misc Infos"), MiscInfoDebugActivity.class);
        assertOpens(activity, consoleRow(activity, "Open Notification Access Setting"),
                BindNotificationDialogActivity.class);
    }

    /**
     * Long-clicks the view if it is `uf` and clicks it otherwise, then compares the next started
     * intent's component class name with `target`; if nothing was started, `next` is null and the
     * test fails at `getComponent`.
     */
    private static void assertOpens(Activity activity, View view, Class<?> target) {
        if (view.getId() == R.id.uf) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
    }

    /**
     * Tries the four console lists in order, treats the `AssertionError` from `row` as "not in
     * this list", and returns the first match; it throws its own error only when no list has the
     * title.
     */
    private static View consoleRow(Activity activity, String title) {
        for (int id : new int[]{R.id.st, R.id.sr, R.id.su, R.id.so}) {
            try {
                return row(activity.findViewById(id), title);
            } catch (AssertionError notInThisList) {
                // the next list
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Depth-first search in child order that returns the first `EditText`, or null when the tree
     * has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
