/*
 * Reads the block history through BlackWhiteListManager in doInBackground and passes it unchanged,
 * in the order that call returns, to the callback on the main thread.
 */
package com.alsato.boost.callassistant.business.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.model.BlockedCallRecord;

import java.util.List;

/**
 * Loads the block history, newest first.
 */
public class LoadBlockHistoryTask extends AsyncTask<Void, Void, List<BlockedCallRecord>> {
    private final Context appContext;
    public Callback callback;

    public LoadBlockHistoryTask(Context context) {
        // Application context, so a task that outlives its screen holds no activity.
        appContext = context.getApplicationContext();
    }

    @Override
    protected List<BlockedCallRecord> doInBackground(Void... voids) {
        return BlackWhiteListManager.getInstance(appContext).getBlockHistory();
    }

    @Override
    protected void onPostExecute(List<BlockedCallRecord> result) {
        // With no callback set, the loaded list is discarded.
        if (callback != null) {
            callback.onHistoryLoaded(result);
        }
    }

    public interface Callback {
        void onHistoryLoaded(List<BlockedCallRecord> historyList);
    }
}
