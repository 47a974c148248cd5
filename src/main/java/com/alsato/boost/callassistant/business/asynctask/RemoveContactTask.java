/*
 * Removes one contact from the block list or the allow list off the main thread, then hands the
 * same ContactInfo back to the optional callback on the main thread, so a screen can drop that row
 * from what it shows.
 */
package com.alsato.boost.callassistant.business.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.model.ContactInfo;

/**
 * Takes a contact off the block list or the allow list.
 */
public class RemoveContactTask extends AsyncTask<Void, Void, ContactInfo> {
    /**
     * This is the application context, so a running task keeps no activity alive.
     */
    private final Context appContext;
    private final boolean blacklist;
    private final ContactInfo contactInfo;
    /**
     * Set it before execute; while it is null, the result is dropped.
     */
    public Callback callback;

    public RemoveContactTask(Context context, boolean blacklist, ContactInfo contactInfo) {
        appContext = context.getApplicationContext();
        this.blacklist = blacklist;
        this.contactInfo = contactInfo;
    }

    @Override
    protected ContactInfo doInBackground(Void... voids) {
        BlackWhiteListManager.getInstance(appContext).removeContact(blacklist, contactInfo);
        return contactInfo;
    }

    @Override
    protected void onPostExecute(ContactInfo result) {
        if (callback != null) {
            callback.onContactRemoved(result);
        }
    }

    public interface Callback {
        void onContactRemoved(ContactInfo contactInfo);
    }
}
