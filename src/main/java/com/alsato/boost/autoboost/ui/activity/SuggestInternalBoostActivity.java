/*
 * Shows a boost prompt in the same layout as SuggestBoostActivity, fed by the same intent extras
 * and DataCache key, but with no countdown. The action button keeps a static label and, when
 * tapped, opens CleanMemoryActivity with the cached app list. An overflow menu opens a
 * confirmation dialog, DisableAutoBoostDialogFragment, whose positive button turns auto boost off
 * through AutoBoostController. The class also holds slideIn, the entrance animation used by both
 * prompts from their onStart. onStop finishes the activity, so it never stays behind another
 * screen.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.autoboost.ui.adapter.RunningAppAdapter;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.activity.CleanMemoryActivity;
import com.welvelix.common.Logger2;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.util.DataCache;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.ui.ThinkPopupMenu;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SuggestInternalBoostActivity extends FinishOnStopActivity implements View.OnClickListener {
    private static final Logger2 LOG = Logger2.createLogger(SuggestInternalBoostActivity.class);

    /**
     * Filled in onCreate and read later by onClick, which passes runningApps on to
     * CleanMemoryActivity.
     */
    private long memorySize;
    private boolean isAppMode;
    private List<RunningApp> runningApps;
    /**
     * Built in onCreate and anchored to the menu icon. onClick shows it when the icon is tapped.
     */
    private ThinkPopupMenu menu;

    /**
     * Uses the same extras keys and the same DataCache key as SuggestBoostActivity.launch.
     * Launching either prompt therefore replaces the list the other stored under that key.
     */
    public static void launch(Context context, long memorySize, boolean isAppMode, List<RunningApp> runningApps) {
        Intent intent = new Intent(context, SuggestInternalBoostActivity.class);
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
        memorySize = intent.getLongExtra("remind_boost://memory", 0);
        isAppMode = intent.getBooleanExtra("remind_boost://is_app_mode", false);

        Button detailsButton = findViewById(R.id.au);
        ImageView menuImage = findViewById(R.id.bg);
        ImageView closeImageView = findViewById(R.id.b0);
        final TextView titleTextView = findViewById(R.id.ur);
        final TextView subtitleTextView = findViewById(R.id.us);
        final ThinkRecyclerView recyclerView = findViewById(R.id.p0);

        menuImage.setOnClickListener(this);
        detailsButton.setOnClickListener(this);
        closeImageView.setOnClickListener(this);


        // The menu has one item with id 1, and onItemClick acts only on that id, so a new item
        // needs its own id and branch.
        List<ThinkPopupMenu.Item> popMenuItems = new ArrayList<>(1);
        popMenuItems.add(new ThinkPopupMenu.Item(1, getString(R.string.kc)));
        menu = new ThinkPopupMenu(this, menuImage);
        // The menu is configured through public fields, so items and listener must be set before
        // show() runs in onClick.
        menu.enabled = true;
        menu.items = popMenuItems;

        menu.listener = new ThinkPopupMenu.OnItemClickListener() {
            @Override
            public void onItemClick(ThinkPopupMenu.Item item) {
                if (item.id == 1) {
                    // The tag string names the dialog fragment when it is added to the activity.
                    DisableAutoBoostDialogFragment.newInstance().showSafely(SuggestInternalBoostActivity.this, "DisableAutoBoostDialogFragment");
                }
            }
        };

        // Without a countdown, the button label is set once here and never changes.
        if (isAppMode) {
            detailsButton.setText(R.string.bm);
        } else {
            detailsButton.setText(getString(R.string.c1, SizeFormatter.formatSize(memorySize)));
        }

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        RunningAppAdapter runningAppAdapter = new RunningAppAdapter(this);
        recyclerView.setAdapter(runningAppAdapter);

        // Read from the cache after the adapter exists. A null or empty result sends the layout to
        // the subtitle branch below.
        runningApps = (List<RunningApp>) DataCache.getInstance().get("remind_boost://apps");

        // Same choice as in SuggestBoostActivity: both a positive size and a non-empty list are
        // needed for the app list layout.
        boolean isRecyclerView = memorySize > 0 && !(runningApps == null || runningApps.isEmpty());

        if (isRecyclerView) {
            titleTextView.setVisibility(View.VISIBLE);
            subtitleTextView.setVisibility(View.GONE);

            // As in SuggestBoostActivity, the spans assume the g6 text begins with the app count.
            // For example, 7 apps styles only character 0.
            titleTextView.setText(getString(R.string.g6, runningApps.size()));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffef6c60);
            SpannableStringBuilder builder;
            builder = new SpannableStringBuilder(titleTextView.getText().toString());
            int appCountLength = String.valueOf(runningApps.size()).length();
            builder.setSpan(colorSpan, 0, appCountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(20, true), 0, appCountLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setText(builder);

            runningAppAdapter.apps = runningApps;
            runningAppAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            subtitleTextView.setVisibility(View.VISIBLE);

            // The subtitle spans style the first formattedFileSize.length() characters, so g8 must
            // put the size first.
            String formattedFileSize = SizeFormatter.formatSize(memorySize);
            subtitleTextView.setText(getString(R.string.g8, formattedFileSize));

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffef6c60);
            SpannableStringBuilder builder;
            builder = new SpannableStringBuilder(subtitleTextView.getText().toString());
            int fileSizeLength = formattedFileSize.length();
            builder.setSpan(colorSpan, 0, fileSizeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(21, true), 0, fileSizeLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, fileSizeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            subtitleTextView.setText(builder);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.debug("==> showDialog");

        slideIn(findViewById(R.id.nt));
    }

    /**
     * Slides the container in from below once layout has measured its height.
     */
    static void slideIn(final View container) {
        // The listener waits for the pre-draw pass, when layout has given the container its real
        // height, so the slide can start exactly one container-height below its final place.
        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the animation start once. Otherwise every
                // later frame would restart it.
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = container.getHeight();

                // Animates translationY from the full height down to 0 over 1000 ms at constant
                // speed. For example, a 600 px container starts 600 px lower and moves 0.6 px per
                // millisecond.
                ObjectAnimator animatorSlide = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, height, 0f);
                animatorSlide.setDuration(1000);
                animatorSlide.setInterpolator(new LinearInterpolator());

                animatorSlide.start();
                // Returning true lets this frame draw, with the container already placed by the
                // animator's start value.
                return true;
            }
        });
    }

    /**
     * Called when another top activity appears
     */
    @Override
    public void onStop() {
        super.onStop();
        // Finishing when another activity covers this one keeps the prompt from returning later.
        finish();
    }

    @Override
    public void onDestroy() {
        // There is no timer here, so there is nothing to cancel before the normal teardown.
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg:
                menu.show();
                break;
            case R.id.au:
                // Passes the cached list, which may be null when the prompt was shown in subtitle
                // mode.
                CleanMemoryActivity.start(this, runningApps);
                finish();
                AnalyticsTracker.getInstance().sendEvent("click_boost_in_auto_internal_boost", null);
                break;
            case R.id.b0:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the user to confirm before auto boost is turned off. The positive button disables it;
     * the negative button only closes the dialog.
     */
    public static final class DisableAutoBoostDialogFragment extends BaseDialogFragment<SuggestInternalBoostActivity> {
        public static DisableAutoBoostDialogFragment newInstance() {
            return new DisableAutoBoostDialogFragment();
        }

        @Override
        public void onStart() {
            super.onStart();
            Context context = getContext();
            // getContext() is null when the fragment is detached, and in that case the recolouring
            // is skipped.
            if (context != null) {
                // Buttons of an AlertDialog exist only after it is shown, which super.onStart does
                // for a DialogFragment, so the colour can only be set after that call.
                AlertDialog dialog = (AlertDialog) getDialog();
                Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setTextColor(ContextCompat.getColor(context, R.color.hh));
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity())
                    .setTitle(R.string.z8);
            // The message is set through a builder field instead of a setter, and it must be
            // assigned before create() is called.
            builder.messageResId = R.string.gi;
            return builder
                    .setPositiveButton(R.string.kc, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The fragment may already be detached when the click arrives, and in
                            // that case nothing is disabled or logged.
                            if (getActivity() != null) {
                                AutoBoostController.setAutoBoostEnabled(getActivity(), false);
                                AnalyticsTracker.getInstance().sendEvent("disable_auto_boost", new AnalyticsTracker.EventParams()
                                        .add("where", "AutoBoostPage").params);
                            }
                        }
                    }).setNegativeButton(R.string.r_, null).create();
        }
    }
}
