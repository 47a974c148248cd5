/*
 * Shows a non-cancelable star rating dialog in an otherwise empty activity, and finishes the
 * activity when that dialog is dismissed.
 */
package com.alsato.boost.common.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.alsato.boost.main.ui.rate.RateDialogFragment;
import com.welvelix.common.ui.activity.DialogFragmentActivity;

public class RateStartsActivity extends DialogFragmentActivity {
    @Override
    public final void showDialogFragment() {
        try {
            // show throws IllegalStateException if the activity state was already saved; in that
            // case the dialog is simply not shown.
            RateStarsDialogFragment.newInstance2().show(getSupportFragmentManager(), "ActivityRateStarsDialogFragment");
        } catch (IllegalStateException e) {
            //Ignore
        }
    }

    public static final class RateStarsDialogFragment extends RateDialogFragment {
        public static RateStarsDialogFragment newInstance2() {
            RateStarsDialogFragment dialogFragment = new RateStarsDialogFragment();
            dialogFragment.setCancelable(false);
            return dialogFragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            Activity activity = getActivity();
            if (activity != null) {
                // The host activity is finished before super.onDismiss runs, on every dismissal,
                // whatever rating path led to it.
                activity.finish();
            }
            super.onDismiss(dialog);
        }

        @Override
        public final void onRateStarsSelected(final int stars) {
            // The parent's handling runs as a later message on the current thread's looper, and it
            // is skipped if the fragment has left its activity by then.
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    RateStarsDialogFragment.super.onRateStarsSelected(stars);
                }
            });
        }
    }
}
