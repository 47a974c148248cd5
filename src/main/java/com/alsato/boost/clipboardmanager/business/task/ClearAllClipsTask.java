package com.alsato.boost.clipboardmanager.business.task;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;

import com.alsato.boost.clipboardmanager.ClipManager;

/**
 * Deletes every recorded clip. A database failure reaches the callback as onError.
 */
public class ClearAllClipsTask extends AsyncTask<Void, Void, Boolean> {
    public interface Callback {
        void onError(String msg);

        void onResult(boolean result);
    }

    public Callback callback;
    private final Context appContext;
    private String errorMessage;

    public ClearAllClipsTask(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            ClipManager.getInstance(appContext).clearClips();
            return true;
        } catch (SQLException e) {
            errorMessage = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback == null) {
            return;
        }
        if (errorMessage != null) {
            callback.onError(errorMessage);
        } else {
            callback.onResult(result);
        }
    }
}
