/*
 * Starts the cleaning animation on the attached view, then hands a copy of the chosen files to a
 * background task. That task calls JunkCleanController.clean, and the byte count it returns goes
 * to onJunkCleaned on the main thread. A null selection becomes an empty list, and nothing starts
 * when no view is attached.
 */
package com.alsato.boost.junkclean.ui.presenter;

import android.content.Context;

import com.alsato.boost.junkclean.core.JunkCleanController;
import com.alsato.boost.junkclean.model.JunkFile;
import com.alsato.boost.junkclean.model.SelectedJunkItems;
import com.alsato.boost.junkclean.ui.contract.CleanJunkContract;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the chosen junk off the main thread and reports the freed bytes.
 */
public class CleanJunkPresenter extends BasePresenter<CleanJunkContract.CleanJunkView>
        implements CleanJunkContract.Presenter {

    @Override
    public void startCleaning(SelectedJunkItems selectedJunkItems) {
        CleanJunkContract.CleanJunkView view = attachedView;
        if (view == null) {
            return;
        }
        view.playCleaningAnimation();
        // A null selection still runs the task with an empty list, so the view receives its
        // onJunkCleaned callback either way.
        List<JunkFile> junkFiles = selectedJunkItems == null ? new ArrayList<JunkFile>() : selectedJunkItems.junkFiles;
        TaskExecutor.execute(new CleanTask(view.getContext(), junkFiles));
    }

    private final class CleanTask extends ManagedAsyncTask<Void, Void, Long> {
        private final Context context;
        private final List<JunkFile> junkFiles;

        CleanTask(Context context, List<JunkFile> junkFiles) {
            // The application context is kept so that the background work does not hold on to the
            // activity.
            this.context = context.getApplicationContext();
            // The list is copied, so later changes to the caller's selection do not reach the loop
            // running in the background.
            this.junkFiles = new ArrayList<>(junkFiles);
        }

        @Override
        protected Long runInBackground(Void... params) {
            return JunkCleanController.getInstance(context).clean(junkFiles);
        }

        @Override
        protected void onPostRun(Long cleanedSize) {
            // The view is read when the result arrives, not when cleaning started, so a view
            // detached in the meantime gets no call.
            if (attachedView != null) {
                attachedView.onJunkCleaned(cleanedSize);
            }
        }
    }
}
