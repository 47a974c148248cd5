package com.alsato.boost.callassistant.ui.activity;

import android.os.Bundle;

import com.alsato.boost.callassistant.service.CallAssistantService;
import com.welvelix.common.ui.activity.MvpActivity;
import com.welvelix.common.ui.mvp.presenter.Presenter;

/**
 * Base of the call assistant screens: opening any of them keeps the blocking service running.
 */
public abstract class CallAssistantBaseActivity<P extends Presenter> extends MvpActivity<P> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallAssistantService.start(this);
    }
}
