/*
 * Deletes the given games from the game list on a background thread, then notifies an optional
 * listener on the main thread.
 */
package com.alsato.boost.gameboost.business.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.gameboost.business.GameAppDatabase;
import com.alsato.boost.gameboost.model.GameApp;

import java.util.List;

/**
 * Removes games from the stored game list.
 */
public class ClearGameAppsTask extends AsyncTask<Void, Void, Void> {
    private final Context appContext;
    private final List<GameApp> gameApps;
    public OnRemoveCompleteListener listener;

    public ClearGameAppsTask(Context context, List<GameApp> gameApps) {
        // Only the application context is kept, so a running task doesn't hold an Activity.
        appContext = context.getApplicationContext();
        this.gameApps = gameApps;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        GameAppDatabase.getInstance(appContext).removeGameApps(gameApps);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The listener is read at completion, so it can be set any time before the task finishes.
        if (listener != null) {
            listener.onRemoveComplete();
        }
    }

    public interface OnRemoveCompleteListener {
        void onRemoveComplete();
    }
}
