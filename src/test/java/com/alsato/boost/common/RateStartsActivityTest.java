/*
 * Opens RateStartsActivity and lets its dialog appear. It checks that the dialog title contains a
 * string resource and that rating is not yet marked. It then sets four stars and presses the
 * primary button. The expected results are that AppPrefs marks the app rated, that a SENDTO intent
 * is started and that the activity finishes.
 */
package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.common.ui.activity.RateStartsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The rate prompt after a result: the stars dialog, whose rating is recorded in AppPrefs; the
 * screen closes with the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RateStartsActivityTest {

    @Test
    public void fourStarsMarkTheAppRatedOpenFeedbackAndCloseTheScreen() {
        RateStartsActivity activity = Robolectric.setupActivity(RateStartsActivity.class);
        // Runs everything posted to the main looper within 5 s, so a dialog shown after a delay
        // exists before getLatestDialog is called.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_title)).getText().toString()
                .contains(activity.getString(R.string.ap)));
        assertFalse(AppPrefs.isRateNeverShow(activity));

        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        // The rating is set on the bar before the click, so the click handler reads four stars.
        dialog.findViewById(R.id.btn_primary).performClick();
        // Lets work posted by the click run before the saved flag, the started intent and the
        // finishing state are checked.
        ShadowLooper.idleMainLooper();

        assertTrue(AppPrefs.isRateNeverShow(activity));
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        // Only the action is checked; the address and any extras of the started intent are not.
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertTrue(activity.isFinishing());
    }
}
