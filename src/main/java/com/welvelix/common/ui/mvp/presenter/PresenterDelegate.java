/*
 * Reads PresenterBinding from the host class in the constructor, creates the named presenter by
 * reflection and keeps it. The other methods forward the host's lifecycle calls (takeView,
 * onStart, onStop, dropView and onDestroy) to that presenter, and do nothing when there is none.
 */
package com.welvelix.common.ui.mvp.presenter;

import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * Creates the presenter named by the host's {@link PresenterBinding} and passes the host's
 * lifecycle on to it. A host without the annotation has no presenter.
 */
public final class PresenterDelegate<P extends Presenter> {
    private P presenter;

    @SuppressWarnings("unchecked")
    public PresenterDelegate(Class<?> hostClass) {
        // PresenterBinding is @Inherited, so a binding declared on a superclass is found too.
        PresenterBinding binding = hostClass.getAnnotation(PresenterBinding.class);
        if (binding == null) {
            return;
        }
        try {
            // The presenter class needs a public no-argument constructor. The cast to P is
            // unchecked, so a mismatched type surfaces only where the presenter is used.
            presenter = (P) binding.value().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create presenter " + binding.value().getName(), e);
        }
    }

    public P getPresenter() {
        return presenter;
    }

    public void takeView(MvpView view) {
        if (presenter != null) {
            presenter.takeView(view);
        }
    }

    public void onStart() {
        if (presenter != null) {
            presenter.onStart();
        }
    }

    public void onStop() {
        if (presenter != null) {
            presenter.onStop();
        }
    }

    public void dropView() {
        if (presenter != null) {
            presenter.dropView();
        }
    }

    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
