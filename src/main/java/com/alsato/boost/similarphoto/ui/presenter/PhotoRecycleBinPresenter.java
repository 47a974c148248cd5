/*
 * Turns each screen request into a BinTask that works through the store in the background and then
 * hands the view the bin's current contents. Loading, restoring and deleting share one path: run
 * copies the list, the task applies the action to each photo, counts the successes and rereads the
 * bin, and onPostRun reports to the view if one is still attached.
 */
package com.alsato.boost.similarphoto.ui.presenter;

import android.content.Context;

import com.alsato.boost.similarphoto.core.PhotoRecycleBinStore;
import com.alsato.boost.similarphoto.core.PhotoRecycleBinStore.RecycledPhoto;
import com.alsato.boost.similarphoto.ui.contract.PhotoRecycleBinContract;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the recycle bin and restores or deletes its photos off the main thread.
 */
public class PhotoRecycleBinPresenter extends BasePresenter<PhotoRecycleBinContract.View>
        implements PhotoRecycleBinContract.Presenter {

    /**
     * Action codes passed to BinTask; ACTION_LOAD carries an empty list, so its loop does nothing
     * and only the reread of the bin takes effect.
     */
    private static final int ACTION_LOAD = 0;
    private static final int ACTION_RESTORE = 1;
    private static final int ACTION_DELETE = 2;

    @Override
    public void loadPhotos() {
        run(ACTION_LOAD, new ArrayList<RecycledPhoto>());
    }

    @Override
    public void restorePhotos(List<RecycledPhoto> photos) {
        run(ACTION_RESTORE, photos);
    }

    @Override
    public void deletePhotos(List<RecycledPhoto> photos) {
        run(ACTION_DELETE, photos);
    }

    private void run(int action, List<RecycledPhoto> photos) {
        if (attachedView != null) {
            // The list is copied so the caller's later changes don't reach the running task;
            // without an attached view nothing runs, since its Context is needed to get the store.
            TaskExecutor.execute(new BinTask(attachedView.getContext(), action, new ArrayList<>(photos)));
        }
    }

    private final class BinTask extends ManagedAsyncTask<Void, Void, List<RecycledPhoto>> {
        private final PhotoRecycleBinStore store;
        private final int action;
        private final List<RecycledPhoto> photos;
        private int count;

        BinTask(Context context, int action, List<RecycledPhoto> photos) {
            store = PhotoRecycleBinStore.getInstance(context);
            this.action = action;
            this.photos = photos;
        }

        @Override
        protected List<RecycledPhoto> runInBackground(Void... params) {
            for (RecycledPhoto photo : photos) {
                // Any action other than restore deletes, which does nothing for ACTION_LOAD
                // because its list is empty; count grows only for photos the store reports done,
                // e.g. 3 asked with 1 failing gives 2.
                if (action == ACTION_RESTORE ? store.restore(photo) : store.delete(photo)) {
                    count++;
                }
            }
            return store.getRecycledPhotos();
        }

        @Override
        protected void onPostRun(List<RecycledPhoto> recycledPhotos) {
            // A view that detached while the task ran gets no result.
            PhotoRecycleBinContract.View view = attachedView;
            if (view == null) {
                return;
            }
            view.showPhotos(recycledPhotos);
            // A load only refreshes the list; no count is reported for it.
            if (action == ACTION_RESTORE) {
                view.onPhotosRestored(count);
            } else if (action == ACTION_DELETE) {
                view.onPhotosDeleted(count);
            }
        }
    }
}
