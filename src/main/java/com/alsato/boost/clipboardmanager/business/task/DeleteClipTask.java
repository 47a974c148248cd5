package com.alsato.boost.clipboardmanager.business.task;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.clipboardmanager.ClipManager;
import com.alsato.boost.clipboardmanager.model.ClipContent;

/**
 * Deletes recorded clips from the table.
 */
public class DeleteClipTask extends AsyncTask<ClipContent, Void, Boolean> {
    public interface Callback {
        void onResult(boolean result);
    }

    public Callback callback;
    private final Context appContext;

    public DeleteClipTask(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(ClipContent... clips) {
        boolean result = true;
        for (ClipContent clip : clips) {
            result &= ClipManager.getInstance(appContext).deleteClip(clip.id);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
