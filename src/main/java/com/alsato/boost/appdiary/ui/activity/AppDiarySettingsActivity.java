/*
 * Settings screen for the app diary's daily report. onCreate sets up the title bar and then calls
 * reloadList, which builds a two-row list from the stored settings: an on/off toggle and a
 * tappable row showing the report time. Switching the toggle saves the flag and starts or stops
 * the report through AppDiaryFeature; turning it off also sends an analytics event. Tapping the
 * time row opens ReportTimeDialogFragment. Its confirm button saves the chosen time, restarts the
 * report if it is enabled, and calls reloadList again so the row shows the new value.
 */
package com.alsato.boost.appdiary.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.applock.ui.activity.BaseAppLockActivity;
import com.alsato.boost.appdiary.business.AppDiaryFeature;
import com.alsato.boost.appdiary.settings.AppDiarySettings;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkListItem.ThinkItemClickListener;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppDiarySettingsActivity extends BaseAppLockActivity {

    /**
     * Both toggle callbacks go through this one listener; every click returns true, and only the
     * switched callback saves state or changes the report.
     */
    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int position, boolean isToggleOn) {
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int position, boolean isToggleOn) {
            // Only position 1 is handled, the value reloadList gives the daily report toggle.
            if (position == 1) {
                // The new state is stored first, whether the report is then started or stopped.
                AppDiarySettings.setDailyReportEnabled(AppDiarySettingsActivity.this, isToggleOn);
                if (isToggleOn) {
                    AppDiaryFeature.getInstance(AppDiarySettingsActivity.this).startDailyReport();
                } else {
                    AppDiaryFeature.getInstance(AppDiarySettingsActivity.this).stopDailyReport();
                    // Only disabling is tracked, tagged with where=AppDiarySetting so the event
                    // can be told apart from other places that turn the report off.
                    AnalyticsTracker.getInstance().sendEvent("disable_app_diary_report", new AnalyticsTracker.EventParams()
                            .add("where", "AppDiarySetting")
                            .params);
                }
            }
        }
    };

    /**
     * Only id 2, the report time row built in reloadList, opens anything.
     */
    private final ThinkItemClickListener itemClickListener = new ThinkItemClickListener() {

        @Override
        public void onThinkItemClick(int position, int id) {
            if (id == 2) {
                // The tag string names the dialog fragment inside the fragment manager.
                ReportTimeDialogFragment.newInstance().showSafely(AppDiarySettingsActivity.this, "ChooseDailyReportTimeDialogFragment");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_);

        TitleBar titleBar = findViewById(R.id.sa);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.ug)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The back button in the title bar closes this screen.
                        finish();
                    }
                })
                .apply();

        reloadList();
    }

    /**
     * Each call builds new items from the current settings and sets a new adapter. That is how the
     * dialog's confirm button refreshes the shown time.
     */
    private void reloadList() {
        List<ThinkListItem> thinkListItems = new ArrayList<>();

        ToggleItem dailyReportToggleItem = new ToggleItem(this, 1,
                getString(R.string.fp),
                AppDiarySettings.isDailyReportEnabled(this));
        dailyReportToggleItem.setToggleButtonClickListener(toggleListener);
        thinkListItems.add(dailyReportToggleItem);

        ClickableItem reportTimeItem = new ClickableItem(this, 2, getString(R.string.oh));
        // Shows the stored time string exactly as saved, for example "21:00".
        reportTimeItem.setValue(AppDiarySettings.getDailyReportTime(this));
        reportTimeItem.setThinkItemClickListener(itemClickListener);
        thinkListItems.add(reportTimeItem);
        ThinkListAdapter thinkListAdapter = new ThinkListAdapter(thinkListItems);

        ThinkList thinkList = findViewById(R.id.sh);
        thinkList.setAdapter(thinkListAdapter);
    }


    /**
     * Static, so it holds no activity instance and reaches its host only through getActivity().
     */
    public static final class ReportTimeDialogFragment extends BaseDialogFragment<AppDiarySettingsActivity> {

        public static AppDiarySettingsActivity.ReportTimeDialogFragment newInstance() {
            return new AppDiarySettingsActivity.ReportTimeDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // These six strings are the only choices. The stored time must equal one of them
            // exactly for indexOf to find it.
            final List<String> times = new ArrayList<String>() {
                {
                    add("19:00");
                    add("20:00");
                    add("21:00");
                    add("22:00");
                    add("23:00");
                    add("24:00");
                }
            };

            // indexOf returns -1 when the stored time is not one of the six entries, and that -1
            // is also passed on as the checked item.
            int currentIndex = times.indexOf(AppDiarySettings.getDailyReportTime(getActivity()));

            // A one-element array lets the anonymous listeners change the choice, because captured
            // locals must be effectively final.
            final int[] selectedIndex = new int[1];
            // Start from the currently checked time so confirming without a new choice keeps it
            selectedIndex[0] = currentIndex >= 0 ? currentIndex : 0;
            return new BaseDialogFragment.Builder(getContext()).setTitle(R.string.oh)
                    .setSingleChoiceItems(times.toArray(new String[0]), currentIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the row's index in times, e.g. 2 for "21:00".
                            selectedIndex[0] = which;
                        }
                    })
                    .setPositiveButton(R.string.ay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // times.get uses selectedIndex[0], which is 0 unless a row was tapped
                            // or a saved time was matched, so confirming with no match saves
                            // "19:00".
                            AppDiarySettings.setDailyReportTime(getActivity(), times.get(selectedIndex[0]));

                            // If current report is enabled, stop and restart it
                            if (AppDiarySettings.isDailyReportEnabled(getActivity())) {
                                AppDiaryFeature appDiaryFeature = AppDiaryFeature.getInstance(getActivity());
                                appDiaryFeature.stopDailyReport();
                                appDiaryFeature.startDailyReport();
                            }

                            ((AppDiarySettingsActivity) getActivity()).reloadList();
                        }
                    })
                    .setNegativeButton(R.string.co, null)
                    .create();
        }

    }
}
