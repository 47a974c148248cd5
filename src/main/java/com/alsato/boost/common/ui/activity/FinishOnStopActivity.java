/*
 * Finishes the activity whenever it stops, but only while the private finishOnStop flag is true,
 * and that flag starts out false.
 */
package com.alsato.boost.common.ui.activity;

import com.welvelix.common.ui.activity.MvpActivity;
import com.welvelix.common.ui.mvp.presenter.Presenter;

public abstract class FinishOnStopActivity<P extends Presenter> extends MvpActivity<P> {

    private boolean finishOnStop = false;

    @Override
    public void onStop() {
        super.onStop();

        if (finishOnStop) {
            finish();
        }
    }
}
