/*
 * Queries every phone row of the contacts provider in doInBackground. It keeps the rows that have
 * a number, list type 0 and are not yet collected, and hands the list to the callback on the main
 * thread.
 */
package com.alsato.boost.callassistant.business.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone numbers of the contacts that are on neither list.
 */
public class LoadAddableContactsTask extends AsyncTask<Void, Void, List<ContactInfo>> {
    private final Context appContext;
    public Callback callback;

    public LoadAddableContactsTask(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    protected List<ContactInfo> doInBackground(Void... voids) {
        List<ContactInfo> contactInfos = new ArrayList<>();
        BlackWhiteListManager manager = BlackWhiteListManager.getInstance(appContext);
        // try-with-resources closes the cursor; the query can return null, which
        // try-with-resources skips and the loop checks.
        try (Cursor cursor = appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Indices 0, 1 and 2 follow the projection order: name, number, thumbnail URI.
                ContactInfo contactInfo = new ContactInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                // A contact with several rows of one number would repeat; contains drops such
                // repeats by ContactInfo's equals and scans the whole list each time.
                if (contactInfo.phoneNumber != null && manager.getListType(contactInfo.phoneNumber) == 0
                        && !contactInfos.contains(contactInfo)) {
                    contactInfos.add(contactInfo);
                }
            }
        }
        return contactInfos;
    }

    @Override
    protected void onPostExecute(List<ContactInfo> contactInfos) {
        if (callback != null) {
            callback.onContactsLoaded(contactInfos);
        }
    }

    public interface Callback {
        void onContactsLoaded(List<ContactInfo> contactInfos);
    }
}
