package com.welvelix.common.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the library's activities; keeps whether the activity is paused or stopped.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected boolean paused;
    protected boolean stopped;

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }
}
