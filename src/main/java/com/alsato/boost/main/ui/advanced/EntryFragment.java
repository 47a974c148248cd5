/*
 * Runs the main entry tab. It inflates the screen and links the title bar, primary button and
 * feature grid to their activities. It then repaints itself from the memory, junk, battery and
 * message updates that arrive through the view contract. showItemState and setCleanListener share
 * the animating flag, so the one-off intro animation is not overwritten while it runs.
 * applyColorScheme is the one place that spreads a full colour scheme over the title bar,
 * background, grid, button ring and status bar. onStart starts the button and icon animations and
 * binds the task result view, and onStop stops and unbinds them again.
 */
package com.alsato.boost.main.ui.advanced;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.alsato.boost.R;
import com.alsato.boost.antivirus.ui.activity.AntivirusMainActivity;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.chargemonitor.battery.ChargeMonitor;
import com.alsato.boost.common.AppVerifier;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.EnterEventLogger;
import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.common.taskresult.view.TaskResultView;
import com.alsato.boost.common.ui.fragment.BaseTabFragment;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.main.ui.contract.JunkContract;
import com.alsato.boost.main.ui.presenter.EntryPresenter;
import com.alsato.boost.main.ui.view.FeaturesGridView;
import com.alsato.boost.main.ui.view.PrimaryButton;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.MemoryUsage;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.welvelix.common.util.DimensionUtils;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.ui.activity.tabactivity.BaseTabActivity;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The contract methods below (showItemState, setCleanListener, showProgress, showSizeProgress,
 * showMessage) use views found in onCreateView, so they expect the view to exist.
 */
@PresenterBinding(EntryPresenter.class)
public class EntryFragment extends BaseTabFragment<JunkContract.JunkPresenterContract> implements JunkContract.JunkViewContract {
    /**
     * Only the first boost-state update may run the animated intro. Every path through
     * showItemState clears this flag.
     */
    private boolean firstUpdate = true;
    /**
     * True while the 2-second intro animation runs. showItemState and setCleanListener drop
     * their input during that time so they don't overwrite the animated colours.
     */
    boolean animating = false;
    private TitleBar titleBar;
    private ColorfulBgView colorfulBg;
    PrimaryButton primaryButton;
    private FeaturesGridView featuresGrid;
    private TaskResultView taskResultView;
    private ObjectAnimator iconAnimator;

    /**
     * Picks a different normal and selected icon on API 21 and above than below it, and tags the
     * tab "Entry".
     */
    public static BaseTabActivity.TabInfo getTabIcon() {
        return new BaseTabActivity.TabInfo() {
            @Override
            public final int getIconResId() {
                if (Build.VERSION.SDK_INT >= 21) {
                    return R.drawable.e8;
                } else {
                    return R.drawable.me;
                }
            }

            @Override
            public final int getSelectedIconResId() {
                if (Build.VERSION.SDK_INT >= 21) {
                    return R.drawable.e9;
                } else {
                    return R.drawable.mf;
                }
            }

            @Override
            public final String getTag() {
                return "Entry";
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eb, container, false);
        colorfulBg = view.findViewById(R.id.af);
        titleBar = view.findViewById(R.id.sa);

        primaryButton = view.findViewById(R.id.n1);

        featuresGrid = view.findViewById(R.id.f1);

        taskResultView = view.findViewById(R.id.qv);

        View optimizeView = view.findViewById(R.id.j8);
        // Moves the icon view up and down by 5 dp either side of its rest position. Each pass
        // takes 1000 ms and reverses forever. It is started here and again in onStart, and
        // cancelled in onStop.
        iconAnimator = ObjectAnimator.ofFloat(optimizeView, View.TRANSLATION_Y,
                DimensionUtils.dpToPx(getContext(), 5.0F),
                -DimensionUtils.dpToPx(getContext(), 5.0F));
        iconAnimator.setDuration(1000);
        iconAnimator.setRepeatCount(ValueAnimator.INFINITE);
        iconAnimator.setRepeatMode(ValueAnimator.REVERSE);
        iconAnimator.start();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<TitleBar.TitleButtonItem> lockItems = new ArrayList<>();

        TitleBar.TitleButtonItem lockItem = new TitleBar.TitleButtonItem(new TitleBar.IconSource(R.drawable.f2),
                new TitleBar.TitleSource(R.string.z6), new TitleBar.OnActionListener() {
            @Override
            public final void perform() {
                AppLockController.getInstance(getContext());

                AppLockController.openAppLock(getActivity());

                EnterEventLogger.logEnter("app_lock", "TitleBar");
            }
        });
        // Only when app lock is not enabled does the lock button carry an AnimationInfo.
        if (!AppLockConfig.isEnabled(getActivity())) {
            lockItem.animation = new TitleBar.AnimationInfo();
        }
        lockItems.add(lockItem);

        // The upgrade button is added only when there is no pro license, the remove-ads setting is
        // on, and the app is neither licensed nor official.
        if (!AdConfigStrings.isProLicense(getContext()) && BoostSettings.isRemoveAdsEnabled(getContext())
                && !AppVerifier.isLicensedOrOfficial(getContext())) {
            lockItems.add(new TitleBar.TitleButtonItem(new TitleBar.IconSource(R.drawable.ff),
                    new TitleBar.TitleSource(getString(R.string.a22)), new TitleBar.OnActionListener() {
                @Override
                public final void perform() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity.class);
                        activity.startActivity(intent);
                    }
                }
            }));
        }

        // Allows up to two buttons to show in View mode, so both items stay visible when the
        // upgrade button is present.
        titleBar.getConfigure().setButtonItems(lockItems)
                .setVisibleButtonCount(TitleBar.TitleMode.View, 2)
                .apply();

        primaryButton.setPrimaryButtonListener(new PrimaryButton.PrimaryButtonListener() {
            @Override
            public final void onPrimaryButtonClicked() {
                // Uses the same setting as the junk pre-scan at the end of this method. In clean
                // mode the button opens the junk scan, otherwise the memory scan.
                if (BoostSettings.shouldShowCleanInEntry(getContext())) {
                    Intent intent = new Intent(getContext(), ScanJunkActivity.class);
                    startActivity(intent);

                    EnterEventLogger.logEnter("junk_clean", "EntryPrimaryButton");
                } else {
                    Intent intent = new Intent(getContext(), ScanMemoryActivity.class);
                    startActivity(intent);

                    EnterEventLogger.logEnter("memory_boost", "EntryPrimaryButton");
                }
            }
        });

        featuresGrid.setFeaturesGridViewListener(new FeaturesGridView.FeaturesGridViewListener() {
            // Kept per listener instance, so the debounce applies only to clicks on this grid.
            private long lastClickTime = 0;

            @Override
            public final void onFeatureClicked(int feature) {
                // Ignore clicks within one second of the previous one
                long now = SystemClock.elapsedRealtime();
                // A click is dropped when fewer than 1000 ms have passed since the last accepted
                // click. Only accepted clicks move the timer. For example, with a click accepted
                // at 5000 ms, one at 5600 is dropped (600 < 1000) and one at 6000 is accepted
                // (exactly 1000).
                if (now >= lastClickTime && (now - lastClickTime < 1000)) {
                    return;
                }

                lastClickTime = now;

                // The timer is already updated, so a click that arrives while the fragment has no
                // context still counts toward the debounce and then does nothing.
                Context context = getContext();
                if (context == null) {
                    return;
                }

                // Feature codes 1 to 6 each open one activity and log the entry from "EntryGrid".
                // Any other code is ignored.
                switch (feature) {
                    case 1: {
                        Intent intent = new Intent(context, ScanJunkActivity.class);
                        startActivity(intent);

                        EnterEventLogger.logEnter("junk_clean", "EntryGrid");
                        break;
                    }
                    case 2: {
                        Intent intent = new Intent(context, ScanMemoryActivity.class);
                        startActivity(intent);

                        EnterEventLogger.logEnter("memory_boost", "EntryGrid");
                        break;
                    }
                    case 3: {
                        Intent intent = new Intent(context, CpuCoolerActivity.class);
                        startActivity(intent);

                        EnterEventLogger.logEnter("cpu_cooler", "EntryGrid");
                        break;
                    }
                    case 4: {
                        Intent intent = new Intent(context, BatterySaverLandingActivity.class);
                        startActivity(intent);

                        EnterEventLogger.logEnter("battery_saver", "EntryGrid");
                        break;
                    }
                    case 5: {
                        Intent intent = new Intent(context, AppManagerActivity.class);
                        startActivity(intent);

                        EnterEventLogger.logEnter("app_manager", "EntryGrid");
                        break;

                    }
                    case 6: {
                        Intent intent = new Intent(context, AntivirusMainActivity.class);
                        startActivity(intent);

                        EnterEventLogger.logEnter("antivirus", "EntryGrid");
                        break;
                    }
                }
            }
        });

        // The potential-junk scan starts only in clean mode, the same mode in which the primary
        // button leads to the junk scan.
        if (BoostSettings.shouldShowCleanInEntry(getContext())) {
            PotentialJunkManager potentialJunkManager = PotentialJunkManager.getInstance();
            potentialJunkManager.startScan();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posted to the button's message queue, so the animation strategy runs after the current
        // pass instead of inside onStart.
        primaryButton.post(new PrimaryButton.PrimaryButtonAnimateStrategy(primaryButton));
        iconAnimator.start();
        // Rebinds the result view on every start. onStop calls unbindAll, so the binding lasts
        // only while the fragment is started.
        taskResultView.bindResult(4, null);
    }

    @Override
    public void onStop() {
        // Each button animator is cancelled and its reference cleared, and the pending animation
        // runnable is removed from the button's queue. This keeps anything started by onStart from
        // running after the fragment stops.
        if (primaryButton.rotateAnimator != null) {
            primaryButton.rotateAnimator.cancel();
            primaryButton.rotateAnimator = null;
        }
        primaryButton.removeCallbacks(primaryButton.animationRunnable);
        if (primaryButton.waveAnimator != null) {
            primaryButton.waveAnimator.cancel();
            primaryButton.waveAnimator = null;
        }
        if (primaryButton.percentAnimator != null) {
            primaryButton.percentAnimator.cancel();
            primaryButton.percentAnimator = null;
        }
        iconAnimator.cancel();
        // Null-checked, unlike the other views used here.
        if (taskResultView != null) {
            taskResultView.unbindAll();
        }
        super.onStop();
    }

    /**
     * Three paths. On the first update with colour reflection on, usage at or below 60% is applied
     * at once. Above 60%, the ring counts up from 0 and the colours blend from the 60% scheme to
     * the target over 2000 ms. For example, at 85% the ring goes 0 to 85 while the colours move
     * from the 60% scheme to the 85% scheme. Every later update, and the first one with reflection
     * off, sets only the button. The background is left to setCleanListener.
     */
    @Override
    public final void showItemState(MemoryUsage boostItemState) {
        if (animating) {
            return;
        }

        // Clearing firstUpdate before anything else means a second call can never start the intro,
        // even while the intro animation is still running.
        if (firstUpdate && BoostSettings.shouldReflectColorWithMem(getContext())) {
            firstUpdate = false;

            MemoryColorManager.ColorScheme targetColorScheme = MemoryColorManager.getInstance(getContext()).getColorsForMemoryUsage(boostItemState);

            MemoryColorManager.getSafeThreshold();
            if (boostItemState.getUsedPercent() <= 60) {
                primaryButton.setMemoryUsagePercentage(boostItemState.getUsedPercent());
                primaryButton.setPrimaryColor(targetColorScheme.colorTwo);
                applyColorScheme(targetColorScheme);
            } else {
                MemoryColorManager.ColorScheme sourceColorScheme = MemoryColorManager.getInstance(getContext()).getColorsForMemoryPercent(60);

                // Counts linearly from 0 to the used percent. With IntEvaluator, at 85% and
                // halfway through (1000 ms) the ring shows (int)(0.5 × 85) = 42.
                ValueAnimator circleAnimator = ValueAnimator.ofInt(0, boostItemState.getUsedPercent());
                circleAnimator.setInterpolator(new LinearInterpolator());
                circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        int percent = (int) animation.getAnimatedValue();
                        primaryButton.setMemoryUsagePercentage(percent);
                    }
                });

                // ColorSchemeEvaluator blends each frame between the 60% scheme and the target
                // scheme. Every frame repaints the whole screen and the button's primary colour.
                ValueAnimator colorSchemeAnimator = ValueAnimator.ofObject(
                        new MemoryColorManager.ColorSchemeEvaluator(),
                        sourceColorScheme,
                        targetColorScheme);
                colorSchemeAnimator.setInterpolator(new LinearInterpolator());
                colorSchemeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        MemoryColorManager.ColorScheme colorScheme = (MemoryColorManager.ColorScheme) animation.getAnimatedValue();
                        applyColorScheme(colorScheme);
                        primaryButton.setPrimaryColor(colorScheme.colorTwo);
                    }
                });

                // setDuration on the set overrides both children, so the ring and the colours run
                // together for exactly 2000 ms. The flag is raised on start and cleared on end,
                // and Android also calls onAnimationEnd when the set is cancelled.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(circleAnimator, colorSchemeAnimator);
                animatorSet.setDuration(2000);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        animating = false;
                    }
                });
                animatorSet.start();
            }

        } else {
            // Later updates skip the intro. They set the health-period state, the ring percentage
            // and the primary colour straight from the current usage, and leave the background
            // colours untouched.
            firstUpdate = false;

            primaryButton.setIsInHealthPeriod(boostItemState.isInHealthPeriod);
            primaryButton.setMemoryUsagePercentage(boostItemState.getUsedPercent());

            MemoryColorManager.ColorScheme colorScheme = MemoryColorManager.getInstance(getContext()).getColorsForMemoryUsage(boostItemState);
            primaryButton.setPrimaryColor(colorScheme.colorTwo);
        }
    }

    @Override
    public final void setCleanListener(MemoryColorManager.ColorScheme colorScheme) {
        if (animating) {
            return;
        }

        applyColorScheme(colorScheme);
    }

    /**
     * colorOne goes to the title bar, the start of the background and the status bar. colorThree
     * goes to the end of the background. colorTwo goes to the grid and the button ring.
     */
    private void applyColorScheme(MemoryColorManager.ColorScheme colorScheme) {
        titleBar.setTitleBarBackgroundColor(colorScheme.colorOne);
        colorfulBg.setColors(colorScheme.colorOne, colorScheme.colorThree);
        featuresGrid.setPrimaryColor(colorScheme.colorTwo);
        primaryButton.setCircleColor(colorScheme.colorTwo);
        applyStatusBarColor(colorScheme.colorOne);
    }

    @Override
    public final void showProgress(int percent) {
        FeaturesGridView featuresGridView = featuresGrid;
        String progressText = percent + "%";
        int batteryLevelColor = ChargeMonitor.getBatteryLevelColor(percent);
        // Only the feature view stored under key 4 gets the badge. If that key has no view, the
        // update is dropped.
        View itemView = featuresGridView.featureViews.get(4);
        if (itemView != null) {
            FeaturesGridView.FeatureViewHolder viewHolder = (FeaturesGridView.FeatureViewHolder) itemView.getTag();
            if (TextUtils.isEmpty(progressText)) {
                viewHolder.badgeTextView.setVisibility(View.GONE);
            } else {
                viewHolder.badgeTextView.setVisibility(View.VISIBLE);
                viewHolder.badgeTextView.setText(progressText);
                // Below API 21 a plain View has no setBackgroundTintList, so the badge is tinted
                // through AppCompat. That cast requires the badge to be an AppCompatTextView.
                if (Build.VERSION.SDK_INT < 21) {
                    ((AppCompatTextView) viewHolder.badgeTextView).setSupportBackgroundTintList(ColorStateList.valueOf(batteryLevelColor));
                } else {
                    viewHolder.badgeTextView.setBackgroundTintList(ColorStateList.valueOf(batteryLevelColor));
                }
            }
        }
    }

    @Override
    public final void showSizeProgress(int percent, long sizeInfo) {
        PrimaryButton primaryButton2 = primaryButton;
        MemoryColorManager memoryColorManager = MemoryColorManager.getInstance(getContext());

        // In clean mode the primary colour follows the junk size. Otherwise it follows the memory
        // usage currently held by PhoneBoostController.
        primaryButton2.setPrimaryColor(BoostSettings.shouldShowCleanInEntry(memoryColorManager.mAppContext) ?
                memoryColorManager.getColorsForJunkSize().colorTwo :
                memoryColorManager.getColorsForMemoryUsage(PhoneBoostController.getInstance(memoryColorManager.mAppContext).memoryUsage).colorTwo);

        // Here percent works as a state code. 0 and 1 show fixed messages, 2 shows the message
        // formatted with sizeInfo, and any other value leaves the message unchanged.
        switch (percent) {
            case 0: {
                primaryButton.setJunkInfoMsg(getString(R.string.y4));
                break;
            }
            case 1: {
                primaryButton.setJunkInfoMsg(getString(R.string.xx));
                break;
            }
            case 2: {
                String junkSize = SizeFormatter.formatSize(sizeInfo);
                String junkInfoMsg = getString(R.string.wy, junkSize);
                primaryButton.setJunkInfoMsg(junkInfoMsg);
                break;
            }
        }
    }

    @Override
    public final void showMessage(String message) {
        primaryButton.setPrimaryTitle(message);
    }

    /**
     * Window.setStatusBarColor exists only from API 21. It is also skipped when the fragment has
     * no activity.
     */
    private void applyStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.getWindow().setStatusBarColor(color);
            }
        }
    }

}
