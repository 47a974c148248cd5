/*
 * Loads blocked-call history when the presenter starts and lets the view submit a set of records
 * to block. Loading and blocking run as background tasks through TaskExecutor; a finished block
 * reloads the whole history, and the loaded list reaches the view through loadCallback. onDestroy
 * cancels and detaches both tasks.
 */
package com.alsato.boost.callassistant.ui.presenter;

import com.alsato.boost.callassistant.business.asynctask.BlockHistoryTask;
import com.alsato.boost.callassistant.business.asynctask.LoadBlockHistoryTask;
import com.alsato.boost.callassistant.model.BlockedCallRecord;
import com.alsato.boost.callassistant.ui.contract.CallBlockHistoryContract.Presenter;
import com.alsato.boost.callassistant.ui.contract.CallBlockHistoryContract.View2;
import com.alsato.boost.common.utils.CollectionUtils;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.List;
import java.util.Set;

public class CallBlockHistoryPresenter extends BasePresenter<View2> implements Presenter {
    private LoadBlockHistoryTask loadTask;
    private BlockHistoryTask blockTask;

    @Override
    public final void onStart() {
        // Every onStart reloads; if no view is attached yet, loadHistory returns without doing
        // anything.
        loadHistory();
    }

    @Override
    public final void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.callback = null;
            loadTask = null;
        }

        if (blockTask != null) {
            blockTask.cancel(true);
            blockTask.callback = null;
            blockTask = null;
        }

        super.onDestroy();
    }

    public final void loadHistory() {
        View2 view = attachedView;
        if (view == null) {
            return;
        }

        view.showLoading();

        // Replaces loadTask without cancelling an earlier load, which still reports through
        // loadCallback.
        loadTask = new LoadBlockHistoryTask(view.getContext());
        loadTask.callback = loadCallback;
        TaskExecutor.execute(loadTask, new Void[0]);
    }

    @Override
    public final void blockHistory(Set<BlockedCallRecord> records) {
        View2 view = attachedView;
        if (view == null) {
            return;
        }

        // A null or empty set starts no task and leaves the view unchanged.
        if (!CollectionUtils.isEmpty(records)) {
            blockTask = new BlockHistoryTask(view.getContext(), records);
            blockTask.callback = blockCallback;
            TaskExecutor.execute(blockTask, new Void[0]);
        }
    }

    private final BlockHistoryTask.Callback blockCallback = new BlockHistoryTask.Callback() {
        @Override
        public void onHistoryBlocked() {
            // This callback skips the view check because loadHistory returns early itself when the
            // view is detached.
            loadHistory();
        }
    };

    private final LoadBlockHistoryTask.Callback loadCallback = new LoadBlockHistoryTask.Callback() {

        @Override
        public void onHistoryLoaded(List<BlockedCallRecord> historyList) {
            View2 view = attachedView;
            if (view == null) {
                return;
            }

            // The view gets the full list from each load, including the reload after a block.
            view.showHistory(historyList);
        }
    };
}
