/*
 * Deletes the given records through BlackWhiteListManager in doInBackground, then calls the
 * callback on the main thread once the deletion returns.
 */
package com.alsato.boost.callassistant.business.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.model.BlockedCallRecord;

import java.util.Set;

/**
 * Applies the history action to the selected records: they are deleted from the block history.
 */
public class BlockHistoryTask extends AsyncTask<Void, Void, Void> {
    private final Context appContext;
    private final Set<BlockedCallRecord> records;
    public Callback callback;

    public BlockHistoryTask(Context context, Set<BlockedCallRecord> records) {
        appContext = context.getApplicationContext();
        // The caller's set is held by reference and read later on the background thread.
        this.records = records;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        BlackWhiteListManager.getInstance(appContext).deleteBlockHistory(records);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // With no callback set, the deletion still happens but nobody is told.
        if (callback != null) {
            callback.onHistoryBlocked();
        }
    }

    public interface Callback {
        void onHistoryBlocked();
    }
}
