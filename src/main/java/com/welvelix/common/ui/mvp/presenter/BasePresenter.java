package com.welvelix.common.ui.mvp.presenter;

import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * Holds the attached view between takeView and dropView; subclasses hook in through
 * onTakeView/onDropView and the lifecycle calls.
 */
public abstract class BasePresenter<V extends MvpView> implements MvpPresenter {
    /**
     * The view while attached, null before takeView and after dropView.
     */
    protected V attachedView;

    @SuppressWarnings("unchecked")
    @Override
    public final void takeView(MvpView view) {
        attachedView = (V) view;
        onTakeView(attachedView);
    }

    @Override
    public final void dropView() {
        onDropView();
        attachedView = null;
    }

    protected void onTakeView(V view) {
    }

    protected void onDropView() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
