/*
 * Hosts a share prompt that shows how much junk was cleaned. showDialogFragment reads the size
 * from the launching intent's "clean_junk_size" extra and passes it to AppShareDialog through
 * fragment arguments. The dialog's view puts the size into both its message and the share text.
 * The share button sends a plain-text ACTION_SEND with a promotion link, logs an analytics event
 * and marks the rate prompt as never shown again. Both sharing and closing dismiss the dialog, and
 * its onDismiss then finishes the host activity.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.ui.PromotionLinkBuilder;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class AppShareActivity extends DialogFragmentActivity {
    @Override
    public final void showDialogFragment() {
        Intent intent = getIntent();
        // With no launching intent there is nothing to show, so no dialog appears.
        if (intent == null) {
            return;
        }

        String junkSize = intent.getStringExtra("clean_junk_size");
        // A missing extra gives null, which is stored as is and later formatted into the texts.
        AppShareDialog fragment = AppShareDialog.newInstance(junkSize);
        fragment.showSafely(this, "AppShareDialogFragment");
    }

    public static final class AppShareDialog extends BaseDialogFragment<AppShareActivity> {

        public static AppShareDialog newInstance(String junkSize) {
            AppShareDialog fragment = new AppShareDialog();
            Bundle bundle = new Bundle();
            bundle.putString("clean_junk_size", junkSize);
            // The size travels in the arguments bundle so that onCreateView can read it back from
            // getArguments().
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity activity = getActivity();
            // Guards against a detached fragment and against calling finish a second time.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dp, container);

            Bundle bundle = getArguments();
            // newInstance always sets the arguments; the assert is only checked when assertions
            // are enabled.
            assert bundle != null;
            final String junkSize = bundle.getString("clean_junk_size");

            final Button shareButton = view.findViewById(R.id.bv);
            ImageView closeButton = view.findViewById(R.id.hb);
            TextView cleanTextView = view.findViewById(R.id.uv);

            // The message string is formatted with the app name resource and the cleaned size.
            cleanTextView.setText(getString(R.string.qg, getString(R.string.ap), junkSize));
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppShareActivity activity = (AppShareActivity) getActivity();
                    if (activity != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The shared text is the size message followed by a promotion URL, which
                        // uses the package name for both of its package arguments.
                        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.hj, junkSize)
                                + PromotionLinkBuilder.buildUrl(PromotionLinkBuilder.Source.PROMOTION,
                                activity.getPackageName(),
                                activity.getPackageName(),
                                "share",
                                "SelfPromotion"));
                        intent.setType("text/plain");
                        activity.startActivity(intent);

                        AnalyticsTracker.getInstance().sendEvent("share_alsato", null);
                    }
                    // After a tap on share, the rate prompt is marked never to show again. The
                    // dialog is then dismissed, and onDismiss finishes the activity.
                    AppPrefs.markRateNeverShowAgain(activity);
                    dismissSafely(activity);
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSafely(getActivity());
                }
            });
            return view;
        }
    }
}
