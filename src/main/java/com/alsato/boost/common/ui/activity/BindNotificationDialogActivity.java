/*
 * Hosts a non-cancelable dialog that asks the user to grant notification access, and closes itself
 * once the dialog is done. The fragment's confirm button sends an analytics event, requests access
 * through NotificationBindHelper and sets resultPending. When the fragment next resumes, it checks
 * the grant, reports the outcome and shows a toast. A granted request or any dismissal finishes
 * the host activity, while a refusal leaves the dialog open for another try. The activity and the
 * fragment both refresh the helper's access state on resume, and the activity does so again on
 * destroy.
 */
package com.alsato.boost.common.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.common.NotificationBindHelper;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class BindNotificationDialogActivity extends DialogFragmentActivity {
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BindNotificationDialogActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        NotificationBindHelper.updateNotificationAccessState(this);
    }

    @Override
    public void onDestroy() {
        NotificationBindHelper.updateNotificationAccessState(this);
        super.onDestroy();
    }

    @Override
    public final void showDialogFragment() {
        BindNotificationDialogFragment dialogFragment =
                BindNotificationDialogFragment.newInstance();
        dialogFragment.showSafely(this, "BindNotificationDialogFragment");
    }

    public static final class BindNotificationDialogFragment
            extends BaseDialogFragment<BindNotificationDialogActivity> {

        /**
         * Set by the confirm click and cleared on the next resume, so the grant is checked once
         * after each request rather than on every resume.
         */
        private boolean resultPending = false;
        View.OnClickListener confirmClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AnalyticsTracker.getInstance().sendEvent("click_bind_notification_confirmed", null);

                NotificationBindHelper.requestNotificationAccess(getActivity());
                resultPending = true;
            }
        };

        public static BindNotificationDialogFragment newInstance() {
            BindNotificationDialogFragment dialog = new BindNotificationDialogFragment();
            // Not cancelable, so Back or a touch outside cannot dismiss it; only the buttons or an
            // explicit dismiss close it.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public final void onStart() {
            super.onStart();

            // DialogFragment shows its dialog inside super.onStart, so the buttons exist here;
            // getDialog is cast because onCreateDialog builds an AlertDialog.
            Context context = getContext();
            if (context != null) {
                AlertDialog alertDialog = (AlertDialog) getDialog();

                Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                cancelButton.setTextColor(ContextCompat.getColor(context, R.color.hh));
            }
        }

        @Override
        public final void onResume() {
            super.onResume();

            NotificationBindHelper.updateNotificationAccessState(getActivity());

            //检测是否添加成功
            BindNotificationDialogActivity activity = (BindNotificationDialogActivity) getActivity();
            // A fragment without an activity has nothing to report to, so it just closes.
            if (activity == null) {
                dismiss();
                return;
            }

            if (resultPending) {
                resultPending = false;

                boolean granted = NotificationBindHelper.isNotificationAccessGranted((Context) activity);

                AnalyticsTracker.getInstance().sendEvent("grand_bind_notification",
                        new AnalyticsTracker.EventParams()
                                .add("result", granted ? "successful" : "failed").params);
                //判断授权结果
                if (granted) {
                    Toast.makeText(getContext(), R.string.a14, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), R.string.a13, Toast.LENGTH_LONG).show();
                    // On refusal the host is not finished, which leaves the dialog up so the user
                    // can try again.
                    return;
                }
                finishHostActivity();
            }
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Every dismissal, whether from the cancel button or from the detached-fragment path
            // in onResume, also ends the host activity.
            finishHostActivity();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext())
                    .setTitle(R.string.jz);
            builder.messageResId = R.string.in;

            // The positive button gets a null listener here and its real listener in onShow. The
            // AlertDialog's own click handler would dismiss the dialog, so replacing it keeps the
            // dialog open while access is requested.
            AlertDialog dialog =
                    builder.setPositiveButton(R.string.n0, null)
                            .setNegativeButton(R.string.r_, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    AnalyticsTracker.getInstance().sendEvent("click_bind_notification_cancelled", null);
                                }
                            })
                            .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public final void onShow(DialogInterface dialogInterface) {
                    Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setOnClickListener(confirmClickListener);
                    }
                }
            });

            return dialog;
        }
    }
}
