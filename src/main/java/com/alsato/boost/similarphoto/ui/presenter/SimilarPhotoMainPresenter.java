/*
 * Runs a similar-photo scan and a clean as background tasks and keeps the groups from the last
 * scan in photoGroups, which the clean then trims. startScan builds a ScanTask that queries the
 * media store, hands the photos to SimilarPhotoDetector, relays its progress, then stores the
 * groups and reports them with their total size. cleanPhotos starts a CleanTask that moves each
 * chosen photo into the recycle bin, removes the moved photos from photoGroups, queues
 * CleanPhotoRecycleBinJobIntentService and reports the groups left. stopScan and onDestroy cancel
 * a scan that is still running.
 */
package com.alsato.boost.similarphoto.ui.presenter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alsato.boost.R;
import com.alsato.boost.similarphoto.core.PhotoRecycleBinStore;
import com.alsato.boost.similarphoto.data.SimilarPhotoDetector;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.alsato.boost.similarphoto.service.CleanPhotoRecycleBinJobIntentService;
import com.alsato.boost.similarphoto.ui.contract.SimilarPhotoMainContract;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Scans the media store's photos for groups that look alike and moves the chosen ones into the
 * recycle bin.
 */
public class SimilarPhotoMainPresenter extends BasePresenter<SimilarPhotoMainContract.View>
        implements SimilarPhotoMainContract.Presenter {
    private static final Logger2 log = Logger2.createLogger(SimilarPhotoMainPresenter.class);

    /**
     * Groups from the last finished scan; CleanTask removes cleaned photos from them, so after a
     * clean the view receives the remaining groups.
     */
    private List<PhotoGroup> photoGroups = new ArrayList<>();
    private ScanTask scanTask;

    @Override
    public void startScan() {
        SimilarPhotoMainContract.View view = attachedView;
        if (view == null) {
            return;
        }
        // The task is kept in a field so that stopScan and onDestroy can cancel it.
        scanTask = new ScanTask(view.getContext());
        TaskExecutor.execute(scanTask);
    }

    @Override
    public void stopScan() {
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
        if (attachedView != null) {
            // The view is told the scan stopped even when no scan was running.
            attachedView.onScanStopped();
        }
    }

    @Override
    public void cleanPhotos(Set<PhotoItem> photoItems) {
        SimilarPhotoMainContract.View view = attachedView;
        // An empty selection starts no task, so no progress dialog appears.
        if (view == null || photoItems.isEmpty()) {
            return;
        }
        TaskExecutor.execute(new CleanTask(view.getContext(), new ArrayList<>(photoItems)));
    }

    @Override
    public void onDestroy() {
        if (scanTask != null) {
            scanTask.cancel(true);
        }
    }

    /**
     * Static so it needs only a Context; returns photos with a positive size, oldest date taken
     * first.
     */
    static List<PhotoItem> queryPhotos(Context context) {
        List<PhotoItem> photos = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Media.SIZE + " > 0", null, MediaStore.Images.Media.DATE_TAKEN + " ASC")) {
            // A null cursor yields an empty list; column indices 0 to 3 follow the projection
            // order of id, path, size and date taken.
            while (cursor != null && cursor.moveToNext()) {
                photos.add(new PhotoItem(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
            }
        } catch (Exception e) {
            // A failure is only logged, and the photos read before it are still returned.
            log.error("Query photos failed", e);
        }
        return photos;
    }

    /**
     * Adds up each photo's size in each group, e.g. a group of 2 MB and 3 MB photos plus a group
     * of 4 MB and 1 MB photos gives 10 MB.
     */
    private static long totalSize(List<PhotoGroup> groups) {
        long size = 0;
        for (PhotoGroup group : groups) {
            for (PhotoItem photo : group.photos) {
                size += photo.size;
            }
        }
        return size;
    }

    private final class ScanTask extends ManagedAsyncTask<Void, Integer, List<PhotoGroup>>
            implements SimilarPhotoDetector.ProgressListener {
        private final Context context;
        private boolean noPhotos;

        ScanTask(Context context) {
            // The application context is kept so that a running scan does not hold on to the
            // screen's context.
            this.context = context.getApplicationContext();
        }

        @Override
        protected void onPreRun() {
            if (attachedView != null) {
                attachedView.onScanStarted();
            }
        }

        @Override
        protected List<PhotoGroup> runInBackground(Void... params) {
            List<PhotoItem> photos = queryPhotos(context);
            // Recorded here so onPostRun can tell an empty library apart from a scan that found no
            // similar groups.
            noPhotos = photos.isEmpty();
            return new SimilarPhotoDetector(context).detect(photos, this);
        }

        @Override
        public void onProgress(int total, int done) {
            // Detector progress goes to publishProgress as (total, done), which onProgressUpdate
            // reads back as values[0] and values[1].
            publishProgress(total, done);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (attachedView != null) {
                attachedView.onScanProgress(values[0], values[1]);
            }
        }

        @Override
        protected void onPostRun(List<PhotoGroup> groups) {
            // The reference is cleared first, and the groups are stored even without a view so
            // that a later clean can use them.
            scanTask = null;
            photoGroups = groups;
            if (attachedView == null) {
                return;
            }
            // An empty library gets onNoPhotosFound and then still gets onScanFinished with
            // whatever groups the detector returned.
            if (noPhotos) {
                attachedView.onNoPhotosFound();
            }
            attachedView.onScanFinished(groups, totalSize(groups));
        }
    }

    private final class CleanTask extends ManagedAsyncTask<Void, Integer, List<PhotoItem>> {
        private final Context context;
        private final List<PhotoItem> photos;

        CleanTask(Context context, List<PhotoItem> photos) {
            this.context = context.getApplicationContext();
            this.photos = photos;
        }

        @Override
        protected void onPreRun() {
            if (attachedView != null) {
                // max is the number of chosen photos, while the progress counts only successful
                // moves.
                attachedView.showCleanProgressDialog(context.getString(R.string.photos_moving_to_recycle_bin), photos.size());
            }
        }

        @Override
        protected List<PhotoItem> runInBackground(Void... params) {
            PhotoRecycleBinStore store = PhotoRecycleBinStore.getInstance(context);
            List<PhotoItem> cleaned = new ArrayList<>();
            for (PhotoItem photo : photos) {
                if (store.recycle(photo)) {
                    cleaned.add(photo);
                }
                // Published after every photo with the success count so far; e.g. 4 photos with
                // the second failing publish 1, 1, 2, 3, so the bar ends below max.
                publishProgress(cleaned.size());
            }
            return cleaned;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (attachedView != null) {
                attachedView.updateCleanProgress(values[0]);
            }
        }

        @Override
        protected void onPostRun(List<PhotoItem> cleaned) {
            // Runs whether or not a view is attached, so photoGroups stays in step with the
            // recycle bin.
            for (PhotoItem photo : cleaned) {
                removePhoto(photo);
            }
            // Queued after every clean, even one that moved nothing.
            CleanPhotoRecycleBinJobIntentService.enqueueWork(context);
            if (attachedView != null) {
                attachedView.onCleanFinished(photoGroups, totalSize(photoGroups), cleaned.size());
            }
        }
    }

    /**
     * Takes a cleaned photo out of its group; a group left with one photo has nothing alike any more.
     */
    private void removePhoto(PhotoItem photo) {
        // Checks every group instead of stopping at the first match, so a photo held by several
        // groups leaves each of them; removal goes through the iterator to avoid a
        // ConcurrentModificationException.
        Iterator<PhotoGroup> iterator = photoGroups.iterator();
        while (iterator.hasNext()) {
            PhotoGroup group = iterator.next();
            if (group.photos.remove(photo)) {
                group.items.remove(photo);
                // The photo leaves both photos and items; a group that falls below two photos is
                // dropped, e.g. a pair that loses one member disappears.
                if (group.photos.size() < 2) {
                    iterator.remove();
                }
            }
        }
    }
}
