/*
 * Shows an App Diary daily report as a dialog over a host activity. startReport puts the
 * AppUsageReport into the intent as "report", launches this activity and cancels notification
 * 190307. showDialogFragment then reads that extra and shows AppDiaryReportDialogFragment, which
 * finishes the host when dismissed. The dialog lists the top two apps and the remaining apps with
 * their durations, alongside a matching pie chart. Its menu opens
 * ConfirmDisableReportDialogFragment, which can turn the daily report off in AppDiarySettings.
 */
package com.alsato.boost.appdiary.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.appdiary.business.DurationFormatter;
import com.alsato.boost.appdiary.model.AppUsageReport;
import com.alsato.boost.appdiary.settings.AppDiarySettings;
import com.alsato.boost.main.business.MainNavigator;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.util.NetworkUtils;
import com.welvelix.common.ui.ThinkPopupMenu;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class AppDiaryReportActivity extends DialogFragmentActivity {
    public static void startReport(Context context, AppUsageReport report) {
        Intent intent = new Intent(context, AppDiaryReportActivity.class);
        intent.putExtra("report", report);
        // Starting an activity from a non-Activity context, such as a receiver or the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        // The id matches the one AppDiaryNotificationPublisher posts with, so opening the report
        // clears its notification. Cancelling when nothing is shown has no effect.
        NotificationManager notificationManager
                = (NotificationManager) MainNavigator.getInstance(context).context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(190307);
        }
    }

    @Override
    public final void showDialogFragment() {
        // A missing report extra finishes the host right away instead of showing an empty dialog.
        AppUsageReport report = getIntent().getParcelableExtra("report");
        if (report == null) {
            finish();
            return;
        }

        AppDiaryReportDialogFragment.newInstance(report).showSafely(this, "AppDiaryReportDialogFragment");
    }

    public static final class AppDiaryReportDialogFragment extends BaseDialogFragment {
        /**
         * The report travels in the fragment arguments, which are kept across recreation, so
         * onCreateDialog can read it again.
         */
        public static AppDiaryReportDialogFragment newInstance(AppUsageReport report) {
            AppDiaryReportDialogFragment fragment = new AppDiaryReportDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("report", report);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            finishHostActivity();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getContext();
            assert context != null;

            Bundle arguments = getArguments();
            assert arguments != null;

            AppUsageReport report = arguments.getParcelable("report");
            assert report != null;

            View view = View.inflate(context, R.layout.d6, null);

            View moreBtn = view.findViewById(R.id.bg);
            // The popup is anchored to the more button and holds one item. Clicking it opens the
            // confirm dialog in the hosting activity.
            ThinkPopupMenu popupMenu = new ThinkPopupMenu(context, moreBtn);
            popupMenu.enabled = true;
            popupMenu.items = Collections.singletonList(new ThinkPopupMenu.Item(0, getString(R.string.kc)));
            popupMenu.listener = new ThinkPopupMenu.OnItemClickListener() {
                @Override
                public void onItemClick(ThinkPopupMenu.Item item) {
                    ConfirmDisableReportDialogFragment.newInstance()
                            .showSafely(getActivity(), "ConfirmDisableAppDiaryReportDialogFragment");
                }
            };
            moreBtn.setOnClickListener(v -> popupMenu.show());

            view.findViewById(R.id.b0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ((TextView) view.findViewById(R.id.tl)).setText(NetworkUtils.getAppName(context, report.topAppPackageName));
            ((TextView) view.findViewById(R.id.xz)).setText(DurationFormatter.format(context, report.topAppUsageTime));

            ((TextView) view.findViewById(R.id.tm)).setText(NetworkUtils.getAppName(context, report.secondAppPackageName));
            ((TextView) view.findViewById(R.id.y0)).setText(DurationFormatter.format(context, report.secondAppUsageTime));

            ((TextView) view.findViewById(R.id.tn)).setText(context.getString(R.string.rv));
            ((TextView) view.findViewById(R.id.y1)).setText(DurationFormatter.format(context, report.getOtherAppsUsageTime()));

            // Pie chart
            PieChartView pieChartView = view.findViewById(R.id.mx);
            // Slices follow the order of the three text rows above: top app, second app, then the
            // remainder from getOtherAppsUsageTime.
            List<SliceValue> pieData = new ArrayList<>();
            pieData.add(new SliceValue(report.topAppUsageTime, ContextCompat.getColor(context, R.color.a5)));
            pieData.add(new SliceValue(report.secondAppUsageTime, ContextCompat.getColor(context, R.color.a6)));
            pieData.add(new SliceValue(report.getOtherAppsUsageTime(), ContextCompat.getColor(context, R.color.a7)));

            PieChartData pieChartData = new PieChartData(pieData);
            pieChartView.setPieChartData(pieChartData);
            // Rotation and value touch are disabled, so the chart is static. setChartRotation(-90,
            // false) applies the start angle without animating.
            pieChartView.setChartRotationEnabled(false);
            pieChartView.setValueTouchEnabled(false);
            pieChartView.setChartRotation(-90, false);

            // Usage summary
            ((TextView) view.findViewById(R.id.vz)).setText(Html.fromHtml(context.getString(
                    2131820884,
                    report.usedAppCount,
                    report.totalUsageTime / (60L * 1000L))));

            // Opens App Diary through MainActivity and then dismisses, which through onDismiss
            // also finishes this host. Only after that is the click event sent.
            View todayReportButton = view.findViewById(R.id.c4);
            todayReportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppDiaryActivity.jumpToAppDiary(getActivity());
                    dismiss();
                    AnalyticsTracker.getInstance().sendEvent("click_app_diary_in_report", null);
                }
            });

            // The dialog uses the inflated layout as its custom view and hides the builder's
            // title. The layout carries its own close and more buttons.
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext());
            builder.titleVisibility = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }

    /**
     * Asks before turning off the daily report. Its negative button does the disabling and uses
     * the same label string as the popup item.
     */
    public static final class ConfirmDisableReportDialogFragment extends BaseDialogFragment {

        public static ConfirmDisableReportDialogFragment newInstance() {
            return new ConfirmDisableReportDialogFragment();
        }

        @Override
        public void onStart() {
            // The button is looked up after super.onStart(), once the dialog has been shown.
            // AlertDialog.getButton returns null before that.
            super.onStart();

            Context context = getContext();
            if (context != null) {
                Button button = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setTextColor(ContextCompat.getColor(context, R.color.hh));
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext())
                    .setTitle(R.string.z5);
            builder.messageResId = R.string.ip;
            // The negative button disables the report. The positive button has a null listener, so
            // it only closes the dialog.
            return builder.setNegativeButton(R.string.kc, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Activity activity = getActivity();
                    // getActivity() is null if the fragment has been detached when the click
                    // arrives. In that case nothing is saved or logged.
                    if (activity != null) {
                        // Once this is false, AppDiaryNotificationPublisher returns early on its
                        // next broadcast and posts nothing.
                        AppDiarySettings.setDailyReportEnabled(activity, false);
                        AnalyticsTracker.getInstance()
                                .sendEvent("disable_app_diary_report", new AnalyticsTracker.EventParams()
                                        .add("where", "AppDiaryReport").params);
                    }
                }
            }).setPositiveButton(R.string.r_, (DialogInterface.OnClickListener) null).create();
        }
    }
}
