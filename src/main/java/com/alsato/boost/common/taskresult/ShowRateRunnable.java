/*
 * Runs 1500 ms after the result fragment sets up its views and opens at most one follow-up page.
 * The rate page comes first; only if it was not opened, and the source is 1, a share page carrying
 * the formatted cleaned-junk size may open. Whichever page opens, the current task-result show
 * count is stored with it in AppPrefs.
 */
package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.content.Intent;

import androidx.core.util.Pair;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.common.ui.CommonUtils;
import com.alsato.boost.common.ui.activity.RateStartsActivity;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.main.ui.activity.AppShareActivity;

final class ShowRateRunnable implements Runnable {
    final TaskResultFragment fragment;

    ShowRateRunnable(TaskResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Activity activity = fragment.getActivity();
        // The runnable is delayed, so the fragment may be detached (null activity) or its activity
        // closing by now; in either case nothing is shown.
        if (activity == null || activity.isFinishing()) {
            TaskResultFragment.log.info("Activity finished. Cancel showing rate");
            return;
        }

        boolean rateShown = false;
        if (AdConfigStrings.shouldShowRate(fragment.getContext())) {
            long operationCount = AppPrefs.getTaskResultShowTimes(fragment.getContext());
            // The show count was already incremented in onActivityCreated, so the stored value
            // includes the current result.
            AppPrefs.setOperationCountWhenShowRateDialog(fragment.getContext(), operationCount);
            fragment.startActivity(new Intent(fragment.getActivity(), RateStartsActivity.class));
            rateShown = true;
        }

        // The share suggestion is offered only for source 1 and only when the rate page was not shown
        if (!rateShown && fragment.source == 1) {
            boolean showShareSuggest = AdConfigStrings.shouldShowShareSuggest(fragment.getContext());
            if (showShareSuggest) {
                long cleanedSize = JunkCleanSettings.getCleanedJunkSize(fragment.getContext());
                final Pair<String, String> formatSizePair = CommonUtils.formatSize(cleanedSize);
                // formatSize yields a pair of strings that are joined with no separator into the
                // "clean_junk_size" extra.
                String junkSize = formatSizePair.first + formatSizePair.second;
                Intent intent = new Intent(fragment.getActivity(), AppShareActivity.class);
                intent.putExtra("clean_junk_size", junkSize);
                fragment.startActivity(intent);

                long operationCount = AppPrefs.getTaskResultShowTimes(fragment.getContext());
                AppPrefs.setOperationCountWhenShowShare(fragment.getContext(), operationCount);
            }
        }
    }
}
