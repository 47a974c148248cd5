package com.alsato.boost.applock.ui.activity;

import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.ui.mvp.presenter.Presenter;

/**
 * Base of the app lock screens.
 */
public abstract class BaseAppLockActivity<P extends Presenter> extends FinishOnStopActivity<P> {

    /**
     * Called when permissions or settings may have changed; screens read their state again here.
     */
    public void refreshView() {
    }
}
