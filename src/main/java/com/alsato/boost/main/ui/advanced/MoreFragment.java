/*
 * Runs the "More" tab: a menu list, a spinning windmill, a saved-space counter and a background
 * colour set by the presenter. onActivityCreated builds the menu items. Each item carries a number
 * that itemClickListener switches on to open an activity, a dialog or feedback. The windmill turns
 * only between onStart and onStop. Each time the tab is selected, the summary counts up to the
 * total saved space read from AppPrefs.
 */
package com.alsato.boost.main.ui.advanced;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.AppVerifier;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.common.ui.fragment.BaseTabFragment;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.devicestatus.ui.activity.DeviceStatusActivity;
import com.alsato.boost.main.ui.contract.ResultContract;
import com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity;
import com.alsato.boost.main.ui.activity.PrivacyPolicyActivity;
import com.alsato.boost.main.ui.activity.SettingsActivity;
import com.alsato.boost.main.ui.activity.developer.DeveloperActivity;
import com.alsato.boost.main.ui.presenter.MorePresenter;
import com.alsato.boost.main.ui.rate.RateDialogFragment;
import com.alsato.boost.main.ui.view.Windmill;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.ui.activity.tabactivity.BaseTabActivity;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;

import java.util.ArrayList;
import java.util.List;

@PresenterBinding(MorePresenter.class)
public class MoreFragment extends BaseTabFragment<ResultContract.ResultPresenterContract> implements ResultContract.ResultViewContract {
    private ColorfulBgView bgView;
    private Windmill windmill;
    private TextView summaryText;
    private ThinkList menuList;

    /**
     * Picks a different normal and selected icon on API 21 and above than below it, and tags the
     * tab "More".
     */
    public static BaseTabActivity.TabInfo getTabIcon() {
        return new BaseTabActivity.TabInfo() {
            @Override
            public final int getIconResId() {
                if (Build.VERSION.SDK_INT >= 21) {
                    return R.drawable.f_;
                } else {
                    return R.drawable.mk;
                }
            }

            @Override
            public final int getSelectedIconResId() {
                if (Build.VERSION.SDK_INT >= 21) {
                    return R.drawable.fa;
                } else {
                    return R.drawable.ml;
                }
            }

            @Override
            public final String getTag() {
                return "More";
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ec, container, false);
        bgView = view.findViewById(R.id.af);
        windmill = view.findViewById(R.id.a0l);
        summaryText = view.findViewById(R.id.wz);
        menuList = view.findViewById(R.id.sh);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<ThinkListItem> allListItems = new ArrayList<>();

        Context context = getContext();

        int iconColor = ContextCompat.getColor(context, R.color.bq);

        // The upgrade item appears only without a pro license, outside the official package, and
        // with remove-ads enabled. Its badge is added only when the app is also neither licensed
        // nor official.
        if (!AdConfigStrings.isProLicense(context) && !AppVerifier.isOfficialPackage(context)
                && BoostSettings.isRemoveAdsEnabled(context)) {
            ClickableItem itemLI = new ClickableItem(context, 0, getString(R.string.tb));
            itemLI.setIcon(R.drawable.ft);
            itemLI.setIconColorFilter(iconColor);
            if (!AppVerifier.isLicensedOrOfficial(context)) {
                itemLI.setBadge(getString(R.string.kf), ContextCompat.getColor(context, R.color.fj));
            }
            itemLI.setThinkItemClickListener(itemClickListener);
            allListItems.add(itemLI);
        }

        // The numbers 0 to 6 given to these items line up with the cases in itemClickListener's
        // switch. Changing one means changing the matching case too.
        ClickableItem itemLI = new ClickableItem(context, 1, getString(R.string.zo));
        itemLI.setIcon(R.drawable.e0);
        itemLI.setIconColorFilter(iconColor);
        itemLI.setThinkItemClickListener(itemClickListener);
        allListItems.add(itemLI);

        itemLI = new ClickableItem(context, 2, getString(R.string.ug));
        itemLI.setIcon(R.drawable.g5);
        itemLI.setIconColorFilter(iconColor);
        itemLI.setThinkItemClickListener(itemClickListener);
        allListItems.add(itemLI);

        itemLI = new ClickableItem(context, 3, getString(R.string.sh));
        itemLI.setIcon(R.drawable.fo);
        itemLI.setIconColorFilter(iconColor);
        itemLI.setThinkItemClickListener(itemClickListener);
        allListItems.add(itemLI);

        itemLI = new ClickableItem(context, 4, getString(R.string.o6, getString(R.string.ap)));
        itemLI.setIcon(R.drawable.f0);
        itemLI.setIconColorFilter(iconColor);
        itemLI.setThinkItemClickListener(itemClickListener);
        allListItems.add(itemLI);

        itemLI = new ClickableItem(context, 5, getString(R.string.q2));
        itemLI.setIcon(R.drawable.f3);
        itemLI.setIconColorFilter(iconColor);
        itemLI.setThinkItemClickListener(itemClickListener);
        allListItems.add(itemLI);

        // The developer console item is added only when debug is enabled in AppPrefs. It is built
        // with the activity as its context.
        if (AppPrefs.isDebugEnabled(context)) {
            itemLI = new ClickableItem(getActivity(), 6, "Developer Console");
            itemLI.setIcon(R.drawable.db);
            itemLI.setIconColorFilter(iconColor);
            itemLI.setThinkItemClickListener(itemClickListener);
            allListItems.add(itemLI);
        }

        // Items keep the order in which they were added, so the upgrade item, when present, comes
        // first.
        ThinkListAdapter itemAdapter = new ThinkListAdapter(allListItems);
        menuList.setAdapter(itemAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rotation starts on every onStart and stops in onStop, so the windmill never spins while
        // the fragment is stopped.
        windmill.startRotate();
    }

    @Override
    public void onStop() {
        windmill.stopRotate();
        super.onStop();
    }

    @Override
    public final void onTabSelected() {
        super.onTabSelected();

        // Read once when the tab is selected. Changes to the stored total during the animation
        // show only on the next selection.
        final long savedSpace = AppPrefs.getSavedSpaceSum(getContext());

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Each frame shows value × savedSpace. With the decelerating interpolator, the
                // shown size rises fast and then slows toward the total over 1000 ms.
                long currentSize = (long) (value * savedSpace);
                summaryText.setText(SizeFormatter.formatSize(currentSize));
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // The long cast truncates, so a frame such as 0.9995 × 999 shows 998. Setting the
                // exact total on end makes the final text correct.
                summaryText.setText(SizeFormatter.formatSize(savedSpace));
            }
        });
        valueAnimator.start();
    }

    /**
     * Set by a field initializer, which runs during construction, so the listener exists before
     * onActivityCreated hands it to the items.
     */
    private final ThinkListItem.ThinkItemClickListener itemClickListener = new ThinkListItem.ThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int cardId, int itemType) {
            switch (itemType) {
                case 0: {
                    Intent intent = new Intent(getContext(), FCLicenseUpgradeActivity.class);
                    startActivity(intent);
                    break;
                }
                case 1: {
                    Intent intent = new Intent(getActivity(), DeviceStatusActivity.class);
                    startActivity(intent);
                    break;
                }
                case 2: {
                    Intent intent = new Intent(getContext(), SettingsActivity.class);
                    startActivity(intent);
                    break;
                }
                case 3: {
                    Intent intent = new Intent(getContext(), PrivacyPolicyActivity.class);
                    startActivity(intent);
                    break;
                }
                case 4: {
                    RateDialogFragment rateDialogFragment = RateDialogFragment.newInstance();
                    // Shown through showSafely under the tag "FCRateStarsDialogFragment".
                    rateDialogFragment.showSafely(getActivity(), "FCRateStarsDialogFragment");
                    break;
                }
                case 5: {
                    AdConfigStrings.openFeedback(getContext());
                    break;
                }
                case 6: {
                    Intent intent = new Intent(getActivity(), DeveloperActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    @Override
    public final void setResultListener(MemoryColorManager.ColorScheme colorScheme) {
        // Both background colours are colorOne, so the background shows a single colour.
        bgView.setColors(colorScheme.colorOne, colorScheme.colorOne);
    }

}
