package com.welvelix.common.ui.mvp.presenter;

/**
 * The type screen contracts extend for their presenters.
 */
public interface MvpPresenter extends Presenter {
}
