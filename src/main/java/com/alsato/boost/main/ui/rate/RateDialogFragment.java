/*
 * Star-rating dialog that marks the app as rated and sends five-star users to the store page and
 * everyone else to feedback, logging analytics events when shown and for each outcome.
 */
package com.alsato.boost.main.ui.rate;

import android.app.Activity;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.config.AdConfigStrings;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.ui.dialog.RateStarsDialogFragment;

public class RateDialogFragment extends RateStarsDialogFragment {

    public static RateDialogFragment newInstance() {
        return new RateDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().sendEvent("shown_rate_stars", null);
    }

    /**
     * The rated flag is saved before branching, so it is set for any count. Example: 4 stars opens
     * feedback and logs click_rate_stars_not_5, while 5 opens this package's market listing.
     */
    @Override
    public void onRateStarsSelected(int starsCount) {
        Activity activity = getActivity();
        assert activity != null;

        AppPrefs.markRated(activity);

        if (starsCount >= 5) {
            com.welvelix.common.ui.MarketHelper.openAppInMarket(activity, activity.getPackageName(), null, null, null, true);

            AnalyticsTracker.getInstance().sendEvent("click_rate_stars_5", null);
        } else {
            AdConfigStrings.openFeedback(getActivity());

            AnalyticsTracker.getInstance().sendEvent("click_rate_stars_not_5", null);
        }
    }

    @Override
    public final String getTitle() {
        return getString(R.string.ap);
    }
}
