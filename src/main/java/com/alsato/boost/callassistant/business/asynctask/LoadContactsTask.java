/*
 * Reads one list's contacts through BlackWhiteListManager in doInBackground and passes them to the
 * callback on the main thread.
 */
package com.alsato.boost.callassistant.business.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.model.ContactInfo;

import java.util.List;

/**
 * Loads the block list or the allow list.
 */
public class LoadContactsTask extends AsyncTask<Void, Void, List<ContactInfo>> {
    private final Context appContext;
    private final boolean blacklist;
    public Callback callback;

    public LoadContactsTask(Context context, boolean blacklist) {
        // Application context, so a task that outlives its screen holds no activity.
        appContext = context.getApplicationContext();
        // Passed unchanged to getContacts, which chooses the list by it.
        this.blacklist = blacklist;
    }

    @Override
    protected List<ContactInfo> doInBackground(Void... voids) {
        return BlackWhiteListManager.getInstance(appContext).getContacts(blacklist);
    }

    @Override
    protected void onPostExecute(List<ContactInfo> result) {
        // With no callback set, the loaded contacts are discarded.
        if (callback != null) {
            callback.onContactsLoaded(result);
        }
    }

    public interface Callback {
        void onContactsLoaded(List<ContactInfo> contactInfos);
    }
}
