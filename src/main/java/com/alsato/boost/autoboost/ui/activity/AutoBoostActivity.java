/*
 * Shows the screen that follows an automatic boost. start passes the running apps through the
 * DataCache singleton, and onCreate hands them to the presenter to boost. The presenter drives
 * showStartBoosting and showBoostResult, and the end of the boosting animation then shows the
 * freed size or the app count. By default the screen closes itself after a countdown, unless the
 * user opens the popup menu and picks the item that clears autoCloseEnabled and offers a dialog to
 * turn auto boost off. On a fresh start it also sizes an ad container to the screen width and
 * loads a native ad into it.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.autoboost.ui.contract.AutoBoostContract;
import com.alsato.boost.autoboost.ui.presenter.AutoBoostPresenter;
import com.alsato.boost.autoboost.ui.view.CountDownCloseButton;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.main.business.MainNavigator;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.view.PhoneBoostingView;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.util.DataCache;
import com.welvelix.common.util.DimensionUtils;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

import java.util.Collection;

/**
 * Names AutoBoostPresenter as the presenter type bound to this view; onCreate reaches it through
 * presenterDelegate.getPresenter().
 */
@PresenterBinding(value = AutoBoostPresenter.class)
public class AutoBoostActivity extends FinishOnStopActivity<AutoBoostContract.Presenter>
        implements PopupMenu.OnMenuItemClickListener, AutoBoostContract.View,
        CountDownCloseButton.CountDownCloseButtonListener, PhoneBoostingView.PhoneBoostingListener {
    static final Logger2 log = Logger2.createLogger(AutoBoostActivity.class);

    /**
     * Starts true and is cleared only by the disable menu item; onBoostingAnimationEnd reads it to
     * decide whether to start the countdown, and onCountDownClose reads it to decide whether to
     * finish.
     */
    private boolean autoCloseEnabled = true;
    /**
     * Written by showBoostResult and read by onBoostingAnimationEnd; it stays 0 if no result was
     * stored before the animation ends.
     */
    private long elapsedTime = 0;

    private ImageView backButton;
    private PhoneBoostingView boostingView;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView disableButton;
    private CountDownCloseButton countDownButton;

    /**
     * Anchored on backButton; onDestroy dismisses it and sets it to null.
     */
    PopupMenu popupMenu;

    /**
     * Stays null if MvpAdManager returns no presenter, so every use of it is null-checked.
     */
    NativeAndBannerPresenter adPresenter;
    /**
     * Read from the intent only when savedInstanceState is null, so after a recreation it keeps
     * its default of false.
     */
    private boolean isAppMode;
    private int boostedAppCount = 0;

    /**
     * Passes the mode as an intent extra and the app collection through the DataCache singleton,
     * under the same key onCreate reads back.
     */
    public static void start(Activity activity, boolean isAppBoostMode, Collection<RunningApp> runningApps) {
        Intent intent = new Intent(activity, AutoBoostActivity.class);
        intent.putExtra("auto_boost://is_app_mode", isAppBoostMode);
        DataCache.getInstance().put("auto_boost://apps", runningApps);
        activity.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations turns off the window transition when the screen opens.
        overridePendingTransition(0, 0);
        setContentView(R.layout.ah);

        this.backButton = this.findViewById(R.id.im);
        // The back arrow does not close the screen; it opens the menu that holds the disable
        // option.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoBoostActivity.this.popupMenu.show();
            }
        });

        this.boostingView = this.findViewById(R.id.mv);
        this.iconView = this.findViewById(R.id.ip);
        this.titleView = this.findViewById(R.id.v8);
        this.subtitleView = this.findViewById(R.id.wv);
        this.countDownButton = this.findViewById(R.id.b3);
        this.disableButton = this.findViewById(R.id.b0);

        this.popupMenu = new PopupMenu(AutoBoostActivity.this, AutoBoostActivity.this.backButton);
        this.popupMenu.inflate(R.menu.b);
        this.popupMenu.setOnMenuItemClickListener(AutoBoostActivity.this);

        this.boostingView.setPhoneBoostingViewListener(this);
        this.countDownButton.setCountDownCloseButtonListener(this);
        // Tapping either the countdown button or the disable button closes the screen at once,
        // whatever autoCloseEnabled holds.
        this.countDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs only on a fresh start, so a recreated activity neither boosts the apps a second
        // time nor reloads the ad.
        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            this.isAppMode = intent.getBooleanExtra("auto_boost://is_app_mode", false);

            Collection<RunningApp> runningApps = (Collection<RunningApp>) DataCache.getInstance().get("auto_boost://apps");
            presenterDelegate.getPresenter().boostApps(runningApps);

            if (this.adPresenter != null) {
                this.adPresenter.destroy(this);
            }

            final LinearLayout layout = this.findViewById(R.id.k9);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;

            // Clamps the container width to between 360dp and 420dp. For example, at density 2.0 a
            // 1080px screen is clamped to 840px, and the height becomes 226 + (840 - 20) * 9 / 16
            // = 226 + 461 = 687px, with integer division dropping the .25.
            int dialogMaxWidth = DimensionUtils.dpToPx(this, 420);
            int dialogMinWidth = DimensionUtils.dpToPx(this, 360);

            if (screenWidth < dialogMinWidth) {
                screenWidth = dialogMinWidth;
            } else if (screenWidth > dialogMaxWidth) {
                screenWidth = dialogMaxWidth;
            }

            // Ad area: 16:9 of the width minus 10dp, plus a fixed 113dp
            int dialogHeight = DimensionUtils.dpToPx(this, 113) + (screenWidth - DimensionUtils.dpToPx(this, 10)) * 9 / 16;
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = dialogHeight;
            layout.requestLayout();

            // Placeholder background while the ad loads; only a native ad swaps it for R.color.gf.
            layout.setBackgroundColor(this.getResources().getColor(R.color.hy));

            // If no ad presenter is available, onCreate logs and returns, leaving the sized
            // container empty.
            this.adPresenter = MvpAdManager.getNativeAd(this, "AutoBoost");
            if (this.adPresenter == null) {
                log.error("Create AdPresenter from AD_PRESENTER_AUTO_BOOST is null");
                return;
            }
            // The callback is assigned before loadAd so that a load result can reach it.
            this.adPresenter.callback = new AdPresenterListener() {
                @Override
                public void onAdLoaded(String adType) {
                    // The ad may arrive after the countdown has already closed the screen; it is
                    // then not shown.
                    if (AutoBoostActivity.this.isFinishing()) {
                        return;
                    }
                    if (AutoBoostActivity.this.adPresenter != null) {
                        layout.setVisibility(View.VISIBLE);
                        if ("Native".equals(adType)) {
                            layout.setBackgroundColor(AutoBoostActivity.this.getResources().getColor(R.color.gf));
                        }

                        AutoBoostActivity.this.adPresenter.showAd(AutoBoostActivity.this, layout);
                    } else {
                        log.debug("mAdPresenter is null");
                    }
                }

                @Override
                public void onAdError() {
                    log.error("onAdError");
                }
            };
            this.adPresenter.loadAd(this);
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.dw) {
            // If the countdown has not appeared yet, clearing the flag is enough to keep
            // onBoostingAnimationEnd from starting it; otherwise the running countdown is stopped
            // and hidden.
            if (this.countDownButton.getVisibility() == View.INVISIBLE) {
                this.autoCloseEnabled = false;
                log.debug("Do not startAnimation CountDown");
            } else {
                log.debug("Stop CountDown");
                this.autoCloseEnabled = false;
                this.countDownButton.stopCountDown();
                this.countDownButton.setVisibility(View.INVISIBLE);
            }

            // With the countdown gone, the disable button becomes the visible way to close the
            // screen.
            this.disableButton.setVisibility(View.VISIBLE);

            // The flag is already cleared at this point, so the screen stays open even if the user
            // cancels the dialog.
            DisableAutoBoostDialogFragment.newInstance()
                    .show(this.getSupportFragmentManager(), "DisableAutoBoostDialogFragment");
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Halts both timed views before the activity is torn down; the popup and the ad presenter
        // are released after them.
        this.boostingView.stopBoostingAnimation();
        this.countDownButton.stopCountDown();

        if (this.popupMenu != null) {
            this.popupMenu.dismiss();
            this.popupMenu = null;
        }

        if (this.adPresenter != null) {
            this.adPresenter.destroy(this);
        }

        super.onDestroy();
    }

    @Override
    public final void showStartBoosting() {
        this.boostingView.startBoostingAnimation();
    }

    @Override
    public final void showBoostResult(long boostedSize, int count) {
        // Despite its name, this field holds the boosted size. In auto mode, onBoostingAnimationEnd
        // formats it with SizeFormatter.
        this.elapsedTime = boostedSize;
        this.boostedAppCount = count;
        MainNavigator.getInstance(this).markFeatureUsed(1);
    }

    @Override
    public final void onBoostingAnimationEnd() {
        this.subtitleView.setVisibility(View.VISIBLE);
        // The app count is shown only in app mode with at least one boosted app; app mode with a
        // count of 0 falls back to the size text.
        if (this.isAppMode && this.boostedAppCount > 0) {
            // App Mode
            this.subtitleView.setText(this.getResources().getQuantityString(
                    R.plurals.a, this.boostedAppCount, this.boostedAppCount));
        } else {
            // Auto Mode
            this.subtitleView.setText(SizeFormatter.formatSize(this.elapsedTime));
        }
        this.titleView.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.VISIBLE);

        // Grows the icon from scale 0 to 1 over 500 ms with ease-in and ease-out.
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                AutoBoostActivity.this.iconView.setScaleX(value);
                AutoBoostActivity.this.iconView.setScaleY(value);
            }
        });

        anim.setDuration(500);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();

        // The duration comes from ConfigManager under the key built by BoostSettings, with 8 *
        // 1000 = 8000 ms as the default.
        if (this.autoCloseEnabled) {
            this.countDownButton.setCountDownDuration(ConfigManager.getInstance().getLong(
                    BoostSettings.getConfigParam(this, "AutoBoostCountDownDuration"), 8 * 1000));
            this.countDownButton.setVisibility(View.VISIBLE);
            // Posting defers startCountDown until after the view has been made visible.
            this.countDownButton.post(this.countDownButton::startCountDown);
        }
    }

    @Override
    public final void onCountDownClose() {
        log.debug("CountDownButton onClose");
        if (this.autoCloseEnabled) {
            this.finish();
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Confirmation dialog opened from the menu: the negative button turns auto boost off, and the
     * positive button only closes the dialog.
     */
    public static final class DisableAutoBoostDialogFragment extends BaseDialogFragment<AutoBoostActivity> {

        public static DisableAutoBoostDialogFragment newInstance() {
            return new DisableAutoBoostDialogFragment();
        }

        @Override
        public final void onStart() {
            super.onStart();
            Context context = this.getContext();
            if (context != null) {
                ((AlertDialog) this.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.hh));
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(this.getActivity())
                    .setTitle(R.string.z8);
            builder.messageResId = R.string.gi;
            return builder
                    .setNegativeButton(R.string.kc, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Activity activity = DisableAutoBoostDialogFragment.this.getActivity();
                            if (activity != null) {
                                AutoBoostController.setAutoBoostEnabled(DisableAutoBoostDialogFragment.this.getActivity(), false);

                                AnalyticsTracker.getInstance()
                                        .sendEvent("disable_auto_boost", new AnalyticsTracker.EventParams()
                                                .add("where", "AutoBoostPage").params);
                            }
                        }
                    }).setPositiveButton(R.string.r_, (DialogInterface.OnClickListener) null).create();
        }
    }
}
