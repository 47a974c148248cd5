/*
 * Each test opens BindNotificationDialogActivity, confirms its dialog through
 * confirmAccessRequest, then sets the secure setting enabled_notification_listeners to grant or
 * deny access. Pausing and resuming the activity stands for coming back from the system screen,
 * and idling the main looper lets the resume check show its toast before the toast and finishing
 * state are read.
 */
package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alsato.boost.R;
import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The notification-access dialog: confirm opens the system screen, and on return the result is
 * told and the screen closes only once access is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class BindNotificationDialogActivityTest {

    /**
     * Checks that the latest dialog is showing with title jz, presses its positive button and
     * checks that the notification listener settings screen was started; it returns the dialog so
     * a caller can check it again later.
     */
    private AlertDialog confirmAccessRequest(ActivityController<BindNotificationDialogActivity> controller) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(controller.get().getString(R.string.jz),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        return dialog;
    }

    @Test
    public void grantedAccessIsToldAndClosesTheScreen() {
        ActivityController<BindNotificationDialogActivity> controller =
                Robolectric.buildActivity(BindNotificationDialogActivity.class).setup();
        confirmAccessRequest(controller);

        BindNotificationDialogActivity activity = controller.get();
        // Access counts as granted when the setting holds the listener service's flattened
        // component name.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(activity, "com.alsato.boost.main.service.AppNotificationListenerService").flattenToString());
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.a14), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedAccessKeepsTheDialogForAnotherTry() {
        ActivityController<BindNotificationDialogActivity> controller =
                Robolectric.buildActivity(BindNotificationDialogActivity.class).setup();
        AlertDialog dialog = confirmAccessRequest(controller);

        // An empty setting lists no listener, so access reads as denied.
        Settings.Secure.putString(controller.get().getContentResolver(), "enabled_notification_listeners", "");
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        assertEquals(controller.get().getString(R.string.a13), ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
        // The same dialog object is still showing, ready for another confirm.
        assertTrue(dialog.isShowing());
    }
}
