/*
 * Shows a boost prompt that slides up from the bottom. It reads the memory size and mode from
 * intent extras, and the running-app list from a shared DataCache entry. onCreate chooses between
 * two layouts: a horizontal app list under a title that highlights the app count, or a subtitle
 * that highlights the formatted size. In both cases it starts a five-second countdown whose ticks
 * rewrite the action button and whose finish opens AutoBoostActivity. The timer and the
 * isTimerRunning flag are shared by the scroll listener, onClick and onDestroy, which each stop
 * the countdown by their own route. onStop finishes the activity.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.ads.MvpAdManager;
import com.alsato.boost.autoboost.ui.adapter.RunningAppAdapter;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.activity.CleanMemoryActivity;
import com.welvelix.common.ConfigKey;
import com.welvelix.common.Logger2;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.util.DataCache;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.List;

/**
 * Prompt that counts down about five seconds and then opens AutoBoostActivity by itself, unless
 * the user taps the action button or close, or a scroll of the list stops the countdown first.
 */
public class SuggestBoostActivity extends FinishOnStopActivity implements View.OnClickListener {

    static final Logger2 LOG = Logger2.createLogger(SuggestBoostActivity.class);

    long memorySize;
    CountDownTimer countDownTimer;
    boolean isAppMode;
    List<RunningApp> runningApps;
    Button actionButton;
    /**
     * Set true right after each countdown start, and set false when a click or onDestroy cancels
     * the timer. The scroll listener reads it to decide whether there is a countdown to stop.
     */
    volatile boolean isTimerRunning = false;

    /**
     * The app list is not put in the intent. It is stored in DataCache under the same key onCreate
     * reads it back from, so the two keys must stay equal. NEW_TASK lets a non-activity context,
     * such as a service, start the prompt.
     */
    public static void launch(Context context, long memorySize, boolean isAppMode, List<RunningApp> runningApps) {
        Intent intent = new Intent(context, SuggestBoostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("remind_boost://memory", memorySize);
        intent.putExtra("remind_boost://is_app_mode", isAppMode);
        DataCache.getInstance().put("remind_boost://apps", runningApps);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ai);

        final Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }
        // A missing extra gives 0, which forces the subtitle layout even if apps were cached.
        memorySize = intent.getLongExtra("remind_boost://memory", 0);
        isAppMode = intent.getBooleanExtra("remind_boost://is_app_mode", false);
        // Unchecked cast of the cached entry. It is null when the activity was not started through
        // launch, and that case also leads to the subtitle layout.
        runningApps = (List<RunningApp>) DataCache.getInstance().get("remind_boost://apps");

        // The list layout needs both a positive size and at least one app. For example, a size of
        // 0 with three apps still takes the subtitle branch.
        boolean isRecyclerView = memorySize > 0 && !(runningApps == null || runningApps.isEmpty());

        actionButton = findViewById(R.id.au);
        final ImageView closeImageView = findViewById(R.id.b0);
        final TextView titleTextView = findViewById(R.id.ur);
        final TextView subtitleTextView = findViewById(R.id.us);
        final ThinkRecyclerView recyclerView = findViewById(R.id.p0);

        actionButton.setOnClickListener(this);
        closeImageView.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        RunningAppAdapter runningAppAdapter = new RunningAppAdapter(this);
        recyclerView.setAdapter(runningAppAdapter);

        // If the list scrolls mid-countdown, the timer stops and the button goes back to its static
        // label. No automatic launch follows, so the user must tap to continue.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if(isTimerRunning) {
                    // Only the timer is cancelled here. The static label below replaces the "n
                    // seconds" text the ticks wrote, so the button no longer shows a countdown
                    // that will not finish.
                    countDownTimer.cancel();
                    if (isAppMode) {
                        actionButton.setText(R.string.bm);
                    } else {
                        actionButton.setText(getString(R.string.c1, SizeFormatter.formatSize(memorySize)));
                    }
                }
            }
        });

        // The extra 50 ms makes the first tick, which arrives with about 5050 ms left, show
        // 5050/1000 = 5. Later ticks show 4, 3, 2 and 1, and then onFinish fires. With exactly
        // 5000 ms, rounding down could show 4 first.
        countDownTimer = new CountDownTimer(5050, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LOG.debug("==> onTick, " + millisUntilFinished);
                if (isAppMode) {
                    // Integer division turns the remaining milliseconds into whole seconds for the
                    // label.
                    actionButton.setText(getString(R.string.c0, millisUntilFinished / 1000));
                } else {
                    actionButton.setText(getString(R.string.c2, SizeFormatter.formatSize(memorySize), millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                LOG.debug("==> Count down finished");
                // openAutoBoost also finishes this activity, so the prompt closes as the boost
                // screen opens.
                openAutoBoost(isAppMode, runningApps);
            }
        };

        if (isRecyclerView) {
            titleTextView.setVisibility(View.VISIBLE);
            subtitleTextView.setVisibility(View.GONE);

            countDownTimer.start();
            isTimerRunning = true;

            // The highlight spans below cover the first appCountLength characters, so they mark
            // the count only if the g6 text begins with the number. For example, 12 apps gives a
            // length of 2, and characters 0–1 turn red at 20dp.
            titleTextView.setText(getString(R.string.g6, runningApps.size()));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffef6c60);
            SpannableStringBuilder builder;
            // Rebuilding from toString() drops any styling the resource carried, so only the spans
            // added here apply.
            builder = new SpannableStringBuilder(titleTextView.getText().toString());
            int appCountLength = String.valueOf(runningApps.size()).length();
            builder.setSpan(colorSpan, 0, appCountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(20, true), 0, appCountLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setText(builder);

            // The adapter list is assigned directly, and notifyDataSetChanged is what makes the
            // RecyclerView draw it.
            runningAppAdapter.apps = runningApps;
            runningAppAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            subtitleTextView.setVisibility(View.VISIBLE);

            countDownTimer.start();
            isTimerRunning = true;
            String formattedFileSize = SizeFormatter.formatSize(memorySize);
            subtitleTextView.setText(getString(R.string.g8, formattedFileSize));

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffef6c60);
            SpannableStringBuilder builder;
            builder = new SpannableStringBuilder(subtitleTextView.getText().toString());
            // The spans cover only the leading size text, so the g8 text must begin with the
            // formatted size. A size string of six characters styles indexes 0–5 red, 21dp and
            // bold.
            int fileSizeLength = formattedFileSize.length();
            builder.setSpan(colorSpan, 0, fileSizeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(21, true), 0, fileSizeLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, fileSizeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            subtitleTextView.setText(builder);
        }

        // Runs only on first creation, not when the activity is rebuilt from saved state.
        if (savedInstanceState == null) {
            MvpAdManager.isNativeAdLoaded(this, "AutoBoost");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.debug("==> showDialog");

        // Uses the slide-in helper shared with SuggestInternalBoostActivity on the dialog
        // container.
        SuggestInternalBoostActivity.slideIn(findViewById(R.id.nt));
    }

    /**
     * Called when another top activity appears
     */
    @Override
    public void onStop() {
        super.onStop();
        // Finishing here leads to onDestroy, which cancels the timer, so a prompt that was left
        // cannot later launch AutoBoostActivity from onFinish.
        finish();
    }

    @Override
    public void onDestroy() {
        // The null check is needed because the click handlers cancel the timer and null it before
        // finish reaches here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        isTimerRunning = false;
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resource ids remove the exit animation every time the activity finishes.
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the boost screen with the mode and list this prompt received, then closes the prompt.
     */
    final void openAutoBoost(boolean isAppMode, List<RunningApp> runningApps) {
        LOG.debug("==> openAutoBoost");
        AutoBoostActivity.start(this, isAppMode, runningApps);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.au:
                // A tap stops the countdown first, so onFinish cannot open AutoBoostActivity a
                // second time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                isTimerRunning = false;

                ConfigKey autoTriggerBoostCleanMemory = BoostSettings.getConfigParam(this,
                        "ShouldInternalBoostWhenClickAutoBoost");
                // A remote config flag picks the destination. When it is false, or missing
                // (default false), the tap takes the same route as the countdown.
                if (ConfigManager.getInstance().getBoolean(autoTriggerBoostCleanMemory, false)) {
                    startActivity(new Intent(this, CleanMemoryActivity.class));
                    finish();
                } else {
                    openAutoBoost(isAppMode, runningApps);
                }

                // The event is still sent, because finish() only schedules the close and does not
                // stop this method.
                AnalyticsTracker.getInstance().sendEvent("click_boost_in_auto_boost", null);
                break;
            case R.id.b0:
                // Close also stops the countdown, so dismissing never triggers the automatic
                // launch.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                isTimerRunning = false;
                finish();
                break;
            default:
                break;
        }
    }

}
