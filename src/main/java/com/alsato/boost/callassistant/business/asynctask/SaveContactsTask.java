/*
 * Writes a set of contacts to the block list or the allow list on a worker thread, then tells the
 * optional callback on the main thread that the write has finished; no result is passed back.
 */
package com.alsato.boost.callassistant.business.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.model.ContactInfo;

import java.util.Set;

/**
 * Puts contacts on the block list or the allow list.
 */
public class SaveContactsTask extends AsyncTask<Void, Void, Void> {
    /**
     * This is the application context, so the task holds no activity while it runs.
     */
    private final Context appContext;
    private final boolean blacklist;
    private final Set<ContactInfo> contactInfos;
    /**
     * If it is left null, the completion goes unreported.
     */
    public Callback callback;

    public SaveContactsTask(Context context, boolean blacklist, Set<ContactInfo> contactInfos) {
        appContext = context.getApplicationContext();
        this.blacklist = blacklist;
        this.contactInfos = contactInfos;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // true writes to the block list and false to the allow list.
        BlackWhiteListManager.getInstance(appContext).saveContacts(contactInfos, blacklist);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (callback != null) {
            callback.onContactsSaved();
        }
    }

    public interface Callback {
        void onContactsSaved();
    }
}
