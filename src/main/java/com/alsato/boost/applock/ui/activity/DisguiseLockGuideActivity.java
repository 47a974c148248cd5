/*
 * Guide screen for the disguise lock, centred on an animated TranslationView. The Go button starts
 * playback from the first step when currentStep is -1 and otherwise stops it. The title-bar back
 * arrow and the system back key both stop playback while it is running instead of leaving the
 * screen. A long press on skip marks the guide done and finishes the screen, first opening
 * DisguiseLockActivity when the launching intent asked for it.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.common.ui.view.TranslationView;
import com.welvelix.common.ui.view.TitleBar;

public class DisguiseLockGuideActivity extends BaseAppLockActivity {
    TranslationView translationView;
    /**
     * Set from the "should_open_disguise_lock_after_done" extra; it stays false when the extra is
     * absent.
     */
    boolean shouldOpenDisguiseLockAfterDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc);
        Intent intent = getIntent();
        shouldOpenDisguiseLockAfterDone = intent.getBooleanExtra("should_open_disguise_lock_after_done", false);

        TitleBar titleBar = findViewById(R.id.sa);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, R.string.zp)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (translationView.playing) {
                            translationView.stop();
                        } else {
                            finish();
                        }
                    }
                })
                .apply();

        translationView = findViewById(R.id.t7);
        translationView.setShadowColor(ContextCompat.getColor(this, R.color.hy));

        Button goButton = findViewById(R.id.bz);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means not started. Starting sets playing, resets the step to 0 and starts the
                // first animator; any other step stops playback.
                if (translationView.currentStep == -1) {
                    // Start playing from the first animation
                    translationView.playing = true;
                    translationView.currentStep = 0;
                    translationView.animators.get(0).start();
                } else {
                    translationView.stop();
                }
            }
        });

        TextView launcherSearchNameTextView = findViewById(R.id.va);
        // Each label is a format string filled with another string resource.
        launcherSearchNameTextView.setText(getString(R.string.gr, getString(R.string.rs)));

        TextView ignoreBatteryOptimizationsTextView = findViewById(R.id.vw);
        ignoreBatteryOptimizationsTextView.setText(getString(R.string.i7, getString(R.string.sa)));

        Button skipBtn = findViewById(R.id.bl);
        skipBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (shouldOpenDisguiseLockAfterDone) {
                    Intent intent = new Intent(DisguiseLockGuideActivity.this, DisguiseLockActivity.class);
                    startActivity(intent);
                    if (!com.alsato.boost.applock.config.AppLockConfig.isDisguiseLockGuideShown(DisguiseLockGuideActivity.this)) {
                        String toastString = getString(R.string.a10, getString(R.string.zp));
                        Toast.makeText(DisguiseLockGuideActivity.this, toastString, Toast.LENGTH_SHORT).show();
                    }
                }
                com.alsato.boost.applock.config.AppLockConfig.markDisguiseLockGuideDone(DisguiseLockGuideActivity.this);
                finish();
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the animation plays, back stops it and keeps the screen open; a second press
        // leaves.
        if (translationView.playing) {
            translationView.stop();
            return;
        }
        super.onBackPressed();
    }
}
