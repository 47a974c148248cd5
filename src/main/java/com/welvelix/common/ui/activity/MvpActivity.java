package com.welvelix.common.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.presenter.PresenterDelegate;
import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * Activity that creates the presenter named by its {@link PresenterBinding} and hands itself to
 * it as the view in onCreate, so subclasses may use the presenter from their own onCreate on. The
 * presenter keeps the view until onDestroy.
 */
public abstract class MvpActivity<P extends Presenter> extends BaseActivity implements MvpView {
    public final PresenterDelegate<P> presenterDelegate = new PresenterDelegate<>(getClass());

    public P getPresenter() {
        return presenterDelegate.getPresenter();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Dismisses the dialog fragment shown under the tag, if any.
     */
    public void dismissDialog(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenterDelegate.takeView(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenterDelegate.onStart();
    }

    @Override
    protected void onStop() {
        presenterDelegate.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenterDelegate.dropView();
        presenterDelegate.onDestroy();
        super.onDestroy();
    }
}
