/*
 * Ties a fragment's lifecycle to a presenter held by a PresenterDelegate. The delegate gets the
 * fragment as its view once the fragment's view exists, and loses it before that view is torn
 * down. Start, stop and destroy are forwarded in step with the fragment. Going down, the delegate
 * is told before the superclass call; going up, it is told after it.
 */
package com.welvelix.common.ui.mvp.view;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.presenter.PresenterDelegate;

/**
 * Fragment counterpart of MvpActivity: the presenter named by its {@link PresenterBinding} gets
 * the fragment as its view from onViewCreated to onDestroyView.
 */
public abstract class PresentableFragment<P extends Presenter> extends Fragment implements MvpView {
    /**
     * getClass() here returns the concrete subclass, so each subclass gets a delegate built from
     * its own class.
     */
    public final PresenterDelegate<P> presenterDelegate = new PresenterDelegate<>(getClass());

    public P getPresenter() {
        return presenterDelegate.getPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenterDelegate.takeView(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenterDelegate.onStart();
    }

    @Override
    public void onStop() {
        presenterDelegate.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        presenterDelegate.dropView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenterDelegate.onDestroy();
        super.onDestroy();
    }
}
