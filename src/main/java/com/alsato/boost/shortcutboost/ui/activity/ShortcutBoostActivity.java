/*
 * Runs the one-tap boost screen. It asks its presenter to boost, plays a boosting animation, then
 * shows either a count of cleaned items or a freed size, with an ad below. The presenter drives
 * the view through the contract: onBoostStart starts the animation, and setBoostResult only stores
 * the numbers. PhoneBoostingView's animation-end callback then draws those numbers, so the result
 * must arrive before the animation ends or the zero defaults are shown. A skipped boost shows the
 * progress view instead of the result. Every boost start also reloads the ad and replaces any
 * earlier ad presenter.
 */
package com.alsato.boost.shortcutboost.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.main.business.MainNavigator;
import com.alsato.boost.phoneboost.ui.view.PhoneBoostingView;
import com.alsato.boost.shortcutboost.ui.contract.ShortcutBoostContract;
import com.alsato.boost.shortcutboost.ui.presenter.ShortcutBoostPresenter;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.util.DimensionUtils;
import com.welvelix.common.util.SizeFormatter;

@PresenterBinding(value = ShortcutBoostPresenter.class)
public class ShortcutBoostActivity extends FinishOnStopActivity<ShortcutBoostContract.Presenter> implements PhoneBoostingView.PhoneBoostingListener, ShortcutBoostContract.View2 {
    private static final Logger2 log = Logger2.createLogger(ShortcutBoostActivity.class);
    private View boostingContainer;
    private ImageView iconImage;
    private NativeAndBannerPresenter adPresenter;
    private PhoneBoostingView boostingView;
    /**
     * These result fields are written by setBoostResult and read only when the boosting animation
     * ends; until then they hold false, 0 and 0.
     */
    private boolean hasCleaned = false;
    private long cleanedSize = 0L;
    private int cleanedCount = 0;
    private TextView summaryText;
    private View resultView;

    private View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the enter transition so the screen appears at once when opened.
        overridePendingTransition(0, 0);
        setContentView(R.layout.c6);
        this.boostingView = findViewById(R.id.mv);
        this.iconImage = findViewById(R.id.ip);
        this.boostingContainer = findViewById(R.id.l3);
        this.summaryText = findViewById(R.id.wv);
        this.resultView = findViewById(R.id.ku);
        this.progressView = findViewById(R.id.tf);
        ((ImageView) findViewById(R.id.b0)).setOnClickListener(new View.OnClickListener() {
            final ShortcutBoostActivity activity = ShortcutBoostActivity.this;
            @Override
            public void onClick(View v) {
                this.activity.finish();
            }
        });
        this.boostingView.setPhoneBoostingViewListener(this);
        // Only a fresh launch starts a boost; a recreation with saved state, such as after
        // rotation, does not run it again.
        if (savedInstanceState == null) {
            startBoost();
        }
        MainNavigator.getInstance(this).markFeatureUsed(1);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new launch intent delivered to the running activity starts another boost and reloads
        // the ad, without rebuilding the views.
        startBoost();
    }

    private void startBoost() {
        // Stays hidden until a result or a skip is shown, since both of those paths make it
        // visible.
        this.boostingContainer.setVisibility(View.GONE);
        presenterDelegate.getPresenter().startBoost();
        loadAd();
    }

    private void loadAd() {
        if (this.adPresenter != null) {
            // The previous ad is destroyed before a new one is made, because every boost start
            // calls this method again.
            this.adPresenter.destroy(this);
        }
        LinearLayout adContainer = findViewById(R.id.k9);
        // This is the starting background; a native ad replaces it with a different color when it
        // loads.
        adContainer.setBackgroundColor(getResources().getColor(R.color.hy));
        adjustAdSize(adContainer);
        this.adPresenter = MvpAdManager.getNativeAd(this, "OneTapBoost");
        // When no presenter is returned, the screen runs with no ad and no callback.
        if (this.adPresenter == null) {
            log.error("Create AdPresenter from AD_PRESENTER_ONE_TAP_BOOST is null");
            return;
        }
        this.adPresenter.callback = new AdPresenterListener() {
            @Override
            public final void onAdLoaded(String adType) {
                // Ads that arrive after the screen has started finishing are ignored.
                if (ShortcutBoostActivity.this.isFinishing()) {
                    return;
                }
                // onDestroy sets adPresenter to null, so a load that finishes after destroy only
                // logs.
                if (ShortcutBoostActivity.this.adPresenter != null) {
                    adContainer.setVisibility(View.VISIBLE);
                    if ("Native".equals(adType)) {
                        adContainer.setBackgroundColor(ShortcutBoostActivity.this.getResources().getColor(R.color.gf));
                    }
                    ShortcutBoostActivity.this.adPresenter.showAd(ShortcutBoostActivity.this, adContainer);
                    log.info("llAdContainer width: " + DimensionUtils.pxToDp(ShortcutBoostActivity.this, adContainer.getWidth()) + ", height: " + DimensionUtils.pxToDp(ShortcutBoostActivity.this, adContainer.getHeight()));
                    return;
                }
                log.info("mAdPresenter is null");
            }

            @Override
            public final void onAdError() {
                log.error("onAdError");
            }
        };
        this.adPresenter.loadAd(this);
    }

    @Override
    public void onDestroy() {
        this.boostingView.stopBoostingAnimation();
        if (this.adPresenter != null) {
            this.adPresenter.destroy(this);
            // Set to null so a late onAdLoaded finds no presenter and shows nothing.
            this.adPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onBoostStart() {
        this.boostingView.startBoostingAnimation();
    }

    @Override
    public final void setBoostResult(boolean hasCleaned, long cleaned, int cleanedCount) {
        // Only stores the result; nothing is drawn until onBoostingAnimationEnd.
        this.hasCleaned = hasCleaned;
        this.cleanedSize = cleaned;
        this.cleanedCount = cleanedCount;
    }

    @Override
    public final void showBoostSkipped() {
        // The no-boost path: the container appears with the progress view instead of the result,
        // and the icon still pops in.
        this.boostingContainer.setVisibility(View.VISIBLE);
        this.resultView.setVisibility(View.GONE);
        this.progressView.setVisibility(View.VISIBLE);
        startIconAnimation();
    }

    @Override
    public final void onBoostingAnimationEnd() {
        // A positive count takes priority. With hasCleaned true and cleanedCount 3, the plural
        // string for 3 is shown. With a count of 0 or hasCleaned false, the formatted cleanedSize
        // is shown, and that size stays 0 if setBoostResult never ran.
        if (this.hasCleaned && this.cleanedCount > 0) {
            TextView textView = this.summaryText;
            Resources resources = getResources();
            int i = this.cleanedCount;
            // The count is passed twice: once to choose the plural form and once as the format
            // argument.
            textView.setText(resources.getQuantityString(R.plurals.a, i, i));
        } else {
            this.summaryText.setText(SizeFormatter.formatSize(this.cleanedSize));
        }
        this.boostingContainer.setVisibility(View.VISIBLE);
        this.resultView.setVisibility(View.VISIBLE);
        this.progressView.setVisibility(View.GONE);
        startIconAnimation();
    }

    /**
     * Scales the icon from zero to full size over 500 ms with an ease-in-out curve; each call
     * starts a new animator.
     */
    private void startIconAnimation() {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = (Float) valueAnimator.getAnimatedValue();
                ShortcutBoostActivity.this.iconImage.setScaleX(floatValue);
                ShortcutBoostActivity.this.iconImage.setScaleY(floatValue);
            }
        });
        ofFloat.setDuration(500L);
        ofFloat.setInterpolator(new AccelerateDecelerateInterpolator());
        ofFloat.start();
    }

    /**
     * The width is the screen width clamped to 360–420 dp, and the height is 113 dp plus a 16:9
     * area over the width minus 10 dp. At one pixel per dp, a 400 px screen gives 113 + 390*9/16 =
     * 113 + 219 = 332. A 300 px screen is clamped to 360 and gives 113 + 196 = 309. Integer
     * division drops the fraction.
     */
    private void adjustAdSize(View adContainer) {
        int closeButton;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int maxWidth = DimensionUtils.dpToPx(this, 420.0f);
        int minWidth = DimensionUtils.dpToPx(this, 360.0f);
        if (widthPixels < minWidth) {
            widthPixels = minWidth;
        } else if (widthPixels > maxWidth) {
            widthPixels = maxWidth;
        }
        closeButton = DimensionUtils.dpToPx(this, 10.0f);
        int i = DimensionUtils.dpToPx(this, 113.0f) + ((widthPixels - closeButton) * 9 / 16);
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        layoutParams.width = widthPixels;
        layoutParams.height = i;
        adContainer.requestLayout();
    }

    @Override
    public final Context getContext() {
        // Gives the presenter this activity as its context, for the controller lookup, the clean
        // task and storing the boost time.
        return this;
    }
}
