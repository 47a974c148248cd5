/*
 * Shows a native ad inside a task-result card and reveals the card only once an ad has loaded.
 * bind() destroys any earlier presenter, reads the HeaderResultItem, and sets the remove-ads
 * button from config keyed by headerText. It then gets a presenter from MvpAdManager, attaches a
 * listener and starts loading. When the load succeeds, the ad is shown no sooner than one second
 * after bind. unbind() clears the bind time and destroys the presenter, and the listener checks
 * that state before showing.
 */
package com.alsato.boost.common.taskresult.view;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.common.taskresult.model.HeaderResultItem;
import com.welvelix.common.ConfigKey;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;

/**
 * 任务结果中的广告卡片：加载原生广告，并在加载完成后展示。
 */
public class AdView extends TaskResultItemView<HeaderResultItem> {
    /**
     * Uptime in ms at the last bind(), used to hold the ad back until one second after bind;
     * unbind() resets it to 0.
     */
    long lastShowTime = 0;
    static final Logger2 logger = Logger2.createLogger(AdView.class);
    NativeAndBannerPresenter adPresenter;
    Context context;
    private View removeAdsButton;
    ViewGroup adContainer;

    public AdView(Context context) {
        super(context);

        this.context = context;

        // The removeAdsButton starts hidden, and bind() decides from config whether to show it for
        // the current header.
        View contentView = View.inflate(this.context, R.layout.ie, null);
        this.adContainer = contentView.findViewById(R.id.yc);
        this.removeAdsButton = contentView.findViewById(R.id.na);
        removeAdsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        removeAdsButton.setVisibility(View.GONE);

        // Width matches the card and height wraps the ad, so the card grows to whatever the ad
        // inflates into adContainer.
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void unbind() {
        lastShowTime = 0;
        // Nulling the field matters: a load callback or delayed show that arrives after unbind
        // sees null or a different presenter and does nothing.
        if (adPresenter != null) {
            adPresenter.destroy(context);
            adPresenter = null;
        }
    }

    @Override
    public void bind() {
        // The card is hidden until an ad actually loads, so a slot with no ad takes no space in
        // the result list.
        lastShowTime = SystemClock.elapsedRealtime();
        setVisibility(GONE);
        if (this.adPresenter != null) {
            this.adPresenter.destroy(this.context);
        }

        HeaderResultItem data = getData();
        // setData() must run before bind(); a missing item is a programming error rather than a
        // case to skip.
        if (data == null) {
            throw new IllegalStateException("Data is not set.");
        }

        // The button is visible only if config key ads / ShowRemoveAdsButton / headerText is true;
        // it defaults to false.
        removeAdsButton.setVisibility(
                ConfigManager.getInstance().getBoolean(
                        new ConfigKey("ads", new String[]{"ShowRemoveAdsButton", data.headerText}, null), false) ? VISIBLE : GONE);

        // headerText also selects the placement. A null presenter means nothing loads and the card
        // stays GONE.
        this.adPresenter = MvpAdManager.getNativeAd(this.context, data.headerText);
        // The listener keeps this exact presenter so the delayed show can tell whether unbind or a
        // later bind has replaced it.
        AdPresenter mAdPresenter = this.adPresenter;

        if (mAdPresenter != null) {
            mAdPresenter.callback = new AdPresenterListener() {
                @Override
                public void onAdLoaded(String description) {
                    if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
                        return;
                    }

                    if (adPresenter != null) {
                        long curTime = SystemClock.elapsedRealtime();
                        // Example: the ad loads 300 ms after bind, so the show is posted with a
                        // 700 ms delay and happens 1000 ms after bind. A load that takes 1500 ms
                        // shows at once.
                        if (curTime - lastShowTime > 1000) {
                            setVisibility(VISIBLE);
                            adPresenter.showAd(context, adContainer);
                        } else {
                            //距离 bind 不足 1 秒时，延迟到满 1 秒再展示
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the Activity may start finishing,
                                    // or an unbind or a later bind may replace the presenter,
                                    // during the delay.
                                    if (context == null || context instanceof Activity && ((Activity) context).isFinishing()
                                            || adPresenter != mAdPresenter) {
                                        return;
                                    }

                                    setVisibility(VISIBLE);
                                    adPresenter.showAd(context, adContainer);
                                }
                            }, 1000 - (curTime - lastShowTime));
                        }
                    } else {
                        // Reached when unbind() ran before the load finished.
                        logger.debug("mAdPresenter is null");
                    }
                }

                @Override
                public void onAdError() {
                    logger.debug("==> onAdError");
                }
            };

            // Loading starts only after the callback is attached, so the load result reaches this
            // listener.
            this.adPresenter.loadAd(this.context);
        }
    }
}
