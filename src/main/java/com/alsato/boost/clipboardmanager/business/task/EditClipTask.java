package com.alsato.boost.clipboardmanager.business.task;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.clipboardmanager.ClipManager;
import com.alsato.boost.clipboardmanager.model.ClipContent;

/**
 * Replaces the text of one recorded clip.
 */
public class EditClipTask extends AsyncTask<Void, Void, Boolean> {
    public interface Callback {
        void onResult(boolean result);
    }

    public Callback callback;
    private final Context appContext;
    private final ClipContent clip;
    private final String newContent;

    public EditClipTask(Context context, ClipContent clip, String newContent) {
        appContext = context.getApplicationContext();
        this.clip = clip;
        this.newContent = newContent;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return ClipManager.getInstance(appContext).updateClip(clip.id, newContent);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
