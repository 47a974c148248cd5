/*
 * Builds the activity and idles the main looper so the dialog fragment is shown. It then finds the
 * fragment by its tag and checks the title, message and positive button text against fixed English
 * strings. Clicking the negative button and idling again must both dismiss the dialog and leave
 * the activity finishing.
 */
package com.welvelix.common.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * BindNotificationDialogActivity, a DialogFragmentActivity, shows its BaseDialogFragment built
 * with BaseDialogFragment.Builder; the cancel click closes the dialog and its host.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {

    @Test
    public void builtDialogShowsTitleMessageAndButtonsAndReportsTheClick() {
        BindNotificationDialogActivity activity =
                Robolectric.buildActivity(BindNotificationDialogActivity.class).setup().get();
        // Lets any posted fragment transaction run before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        BaseDialogFragment<?> fragment = (BaseDialogFragment<?>) activity.getSupportFragmentManager()
                .findFragmentByTag("BindNotificationDialogFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();

        assertTrue(dialog.isShowing());
        // Literal strings, so the test depends on the default English resources.
        assertEquals("Notification access", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Allow notification access so that notifications can be cleaned.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
