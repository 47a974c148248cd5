/*
 * Defines the MVP contract for the clipboard screen. The presenter takes the user's actions on
 * clips: mark all viewed, delete, remove, edit, reload and clear all. It answers through the view
 * with showClips for a batch, showError for a message and onClipsCleared after a clear.
 */
package com.alsato.boost.clipboardmanager.ui.contract;

import android.content.Context;

import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.alsato.boost.clipboardmanager.model.ClipContentBatch;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * The clipboard screen and its presenter.
 */
public interface ClipboardManagerContract {
    interface ClipboardView extends MvpView {
        Context getContext();

        void showError(String msg);

        void onClipsCleared();

        void showClips(ClipContentBatch batch);
    }

    interface Presenter extends MvpPresenter {
        void markAllViewed();

        void deleteClip(ClipContent clip);

        void removeClip(ClipContent clip);

        void editClip(ClipContent clip, String newStr);

        void reloadClips();

        void clearAllClips();
    }
}
