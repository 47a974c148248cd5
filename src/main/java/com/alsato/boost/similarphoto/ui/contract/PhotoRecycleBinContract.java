/*
 * Lists what the recycle bin screen asks of its presenter and the callbacks through which the
 * presenter answers, with the view also supplying the Context used to reach the store.
 */
package com.alsato.boost.similarphoto.ui.contract;

import android.content.Context;

import com.alsato.boost.similarphoto.core.PhotoRecycleBinStore.RecycledPhoto;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

/**
 * Photo recycle bin screen: lists the recycled photos, restores or deletes the chosen ones.
 */
public interface PhotoRecycleBinContract {

    interface Presenter extends MvpPresenter {
        void loadPhotos();

        void restorePhotos(List<RecycledPhoto> photos);

        void deletePhotos(List<RecycledPhoto> photos);
    }

    interface View extends MvpView {
        void showPhotos(List<RecycledPhoto> photos);

        /**
         * count is how many photos the store reported as restored, which can be fewer than were
         * asked for; onPhotosDeleted counts deletions the same way.
         */
        void onPhotosRestored(int count);

        void onPhotosDeleted(int count);

        Context getContext();
    }
}
