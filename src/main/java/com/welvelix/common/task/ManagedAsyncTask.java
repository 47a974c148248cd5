/*
 * Renames AsyncTask's three hooks. The final overrides forward them to onPreRun, runInBackground
 * and onPostRun, so subclasses must implement runInBackground and cannot override the AsyncTask
 * methods themselves.
 */
package com.welvelix.common.task;

import android.os.AsyncTask;

/**
 * AsyncTask with the library's hook names: onPreRun, runInBackground, onPostRun.
 */
public abstract class ManagedAsyncTask<P, G, R> extends AsyncTask<P, G, R> {

    @Override
    protected final void onPreExecute() {
        onPreRun();
    }

    @SafeVarargs
    @Override
    protected final R doInBackground(P... params) {
        return runInBackground(params);
    }

    @Override
    protected final void onPostExecute(R result) {
        onPostRun(result);
    }

    protected void onPreRun() {
    }

    protected abstract R runInBackground(P... params);

    protected void onPostRun(R result) {
    }
}
