/*
 * Runs a two-step check on drawn patterns: the first drawing needs at least MIN_DOTS dots and is
 * kept as a string, the second must give the same string, and a mismatch starts over from the
 * first step. A wrong drawing shows a hint, puts the view in mode 2 and is cleared after one
 * second unless the user starts drawing again first. onPatternChosen is the hook a subclass can
 * override to use the confirmed pattern.
 */
package com.alsato.boost.applock.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.applock.business.PackageHashHelper;
import com.alsato.boost.applock.ui.view.PatternLockListener;
import com.alsato.boost.applock.ui.view.PatternLockViewFixed;
import com.welvelix.common.ui.activity.BaseActivity;

import java.util.List;

/**
 * The user draws a new pattern and draws it again to confirm it. By default its hash becomes the
 * unlock pattern and the screen closes.
 */
public class ChooseLockPatternActivity extends BaseActivity {
    private static final int MIN_DOTS = 4;

    private TextView hintTextView;
    private PatternLockViewFixed patternLockView;
    /**
     * The first drawing, null until one of at least MIN_DOTS dots is drawn.
     */
    private String firstPattern;

    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternLockView.clearPattern();
        }
    };

    private final PatternLockListener patternListener = new PatternLockListener() {
        @Override
        public void onStarted() {
            // Cancels a pending clear so a new drawing is not wiped partway by the delayed clear
            // from an earlier error.
            patternLockView.removeCallbacks(clearPatternRunnable);
        }

        @Override
        public void onComplete(List<PatternLockViewFixed.Dot> pattern) {
            String drawn = PatternLockViewFixed.patternToString(patternLockView, pattern);
            if (firstPattern == null) {
                // For example, a three-dot drawing fails here and firstPattern stays null, so the
                // next drawing is again a first one.
                if (pattern.size() < MIN_DOTS) {
                    showWrong(R.string.applock_pattern_too_short);
                    return;
                }
                firstPattern = drawn;
                hintTextView.setText(R.string.applock_draw_pattern_again);
                patternLockView.clearPattern();
            } else if (firstPattern.equals(drawn)) {
                patternLockView.setViewMode(0);
                onPatternChosen(drawn);
            } else {
                // Dropping the first drawing makes the user draw the pair again from the start.
                firstPattern = null;
                showWrong(R.string.applock_pattern_not_match);
            }
        }

        @Override
        public void onCleared() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_choose_pattern);
        hintTextView = findViewById(R.id.applock_pattern_hint);
        hintTextView.setText(R.string.applock_draw_pattern);
        patternLockView = findViewById(R.id.applock_pattern_view);
        patternLockView.addPatternLockListener(patternListener);
    }

    @Override
    public void onDestroy() {
        // Removes a pending clear so it does not run against the view after the screen is gone.
        patternLockView.removeCallbacks(clearPatternRunnable);
        super.onDestroy();
    }

    private void showWrong(int hintResId) {
        hintTextView.setText(hintResId);
        patternLockView.setViewMode(2);
        patternLockView.postDelayed(clearPatternRunnable, 1000);
    }

    /**
     * Called once the same pattern is drawn twice.
     */
    protected void onPatternChosen(String pattern) {
        PackageHashHelper.savePatternHash(this, pattern);
        finish();
    }
}
