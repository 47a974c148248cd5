/*
 * Defines the similar-photo screen's calls to its presenter and the view callbacks for scan and
 * clean progress, with the view supplying the Context that the presenter's tasks use.
 */
package com.alsato.boost.similarphoto.ui.contract;

import android.content.Context;

import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;
import java.util.Set;

/**
 * Similar photos screen: the scan finds groups of photos that look alike, the clean moves the
 * chosen ones into the recycle bin.
 */
public interface SimilarPhotoMainContract {

    interface Presenter extends MvpPresenter {
        void startScan();

        void stopScan();

        void cleanPhotos(Set<PhotoItem> photoItems);
    }

    interface View extends MvpView {
        void onNoPhotosFound();

        void onConfirmLeave(boolean confirmed);

        void onScanStarted();

        void onScanStopped();

        /**
         * total and done are passed on exactly as SimilarPhotoDetector reports them.
         */
        void onScanProgress(int total, int done);

        void onPhotosLoaded(List<PhotoGroup> photoGroups);

        void onPhotoDataChanged();

        void onScanFinished(List<PhotoGroup> photoGroups, long totalSize);

        void showCleanProgressDialog(String hint, int max);

        void updateCleanProgress(int progress);

        /**
         * photoGroups are the groups left once cleaned photos are removed, totalSize is the sum of
         * their photo sizes, and cleanedCount is the number of photos actually moved.
         */
        void onCleanFinished(List<PhotoGroup> photoGroups, long totalSize, int cleanedCount);

        Context getContext();
    }
}
