package com.welvelix.common.ui.activity;

import android.os.Bundle;

/**
 * Host with no screen of its own that shows one dialog fragment; the dialog finishes it. The
 * dialog is shown on first creation only, a recreated host keeps the restored one.
 */
public abstract class DialogFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showDialogFragment();
        }
    }

    protected abstract void showDialogFragment();
}
