/*
 * Reads and writes call assistant's two contact lists and its block history through
 * CallAssistantDatabase, passing every stored or looked-up number through normalize so "555-0100"
 * and "5550100" meet on one row. Saving replaces any row with the same number, which is how a
 * number moves from one list to the other. The incoming-call path asks getListType about a number
 * and, after rejecting the call, calls addBlockRecord, which copies the listed name into the
 * history row.
 */
package com.alsato.boost.callassistant.core;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.PhoneNumberUtils;

import androidx.core.content.ContextCompat;

import com.alsato.boost.callassistant.model.BlockedCallRecord;
import com.alsato.boost.callassistant.model.ContactInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Call assistant's black and white lists and its block history, kept in CallAssistantDatabase.
 * Numbers are stored without separators. A number stands on at most one list.
 */
public class BlackWhiteListManager {
    /**
     * These values go in list_type and match the 1 and 2 that CallAssistantDatabase describes.
     */
    public static final int LIST_BLACK = 1;
    public static final int LIST_WHITE = 2;

    /**
     * Created by the first getInstance and kept for the process; isCallAssistantSupported reads
     * it.
     */
    private static BlackWhiteListManager instance;

    public Context context;

    private BlackWhiteListManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot each build an instance; the context of any later call is
     * ignored.
     */
    public static synchronized BlackWhiteListManager getInstance(Context context) {
        if (instance == null) {
            instance = new BlackWhiteListManager(context);
        }
        return instance;
    }

    /**
     * Call blocking needs a phone, and rejecting a call needs TelecomManager.endCall (API 28);
     * callers take the instance first, so its context is set.
     */
    public static boolean isCallAssistantSupported() {
        // Returns false while no instance exists, whatever the device.
        return instance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && instance.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * ANSWER_PHONE_CALLS is added only from API 28, the level isCallAssistantSupported requires.
     */
    public static String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.ANSWER_PHONE_CALLS};
        }
        return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG};
    }

    public boolean hasRequiredPermissions() {
        // Stops at the first permission not granted, so one missing permission makes the whole
        // check false.
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The lists start empty; setup is pending until call assistant has been enabled.
     */
    public boolean needsInitialSetup() {
        return !CallAssistantConfig.isEnabled(context);
    }

    public void addContactsToBlacklist(Collection<ContactInfo> contactInfos) {
        saveContacts(contactInfos, LIST_BLACK);
    }

    public void addContactsToWhitelist(Collection<ContactInfo> contactInfos) {
        saveContacts(contactInfos, LIST_WHITE);
    }

    public void saveContacts(Collection<ContactInfo> contactInfos, boolean blacklist) {
        // Maps the flag to LIST_BLACK or LIST_WHITE.
        saveContacts(contactInfos, blacklist ? LIST_BLACK : LIST_WHITE);
    }

    /**
     * Each contact is its own insert with no transaction around them, so a failure partway leaves
     * the earlier contacts saved.
     */
    private void saveContacts(Collection<ContactInfo> contactInfos, int listType) {
        SQLiteDatabase db = CallAssistantDatabase.getInstance(context).getWritableDatabase();
        for (ContactInfo contactInfo : contactInfos) {
            ContentValues values = new ContentValues();
            // A null number is stored as the empty string, which the NOT NULL column accepts.
            values.put("phone_number", normalize(contactInfo.phoneNumber));
            values.put("name", contactInfo.name);
            values.put("avatar_uri", contactInfo.avatarUri);
            values.put("list_type", listType);
            // phone_number is UNIQUE, so REPLACE deletes any older row for the same number, on
            // either list, and inserts a new row with a new _id. A contact saved to the block list
            // therefore leaves the allow list and moves to the end of getContacts' order.
            db.insertWithOnConflict("contact_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public List<ContactInfo> getContacts(boolean blacklist) {
        List<ContactInfo> contactInfos = new ArrayList<>();
        // Sorting by _id returns rows in the order they were last saved.
        try (Cursor cursor = CallAssistantDatabase.getInstance(context).getReadableDatabase().query("contact_list",
                new String[]{"name", "phone_number", "avatar_uri"}, "list_type = ?",
                new String[]{String.valueOf(blacklist ? LIST_BLACK : LIST_WHITE)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // Columns are read by position in the projection order name, phone_number,
                // avatar_uri, which is also the ContactInfo constructor order; the number returned
                // is the stripped one.
                contactInfos.add(new ContactInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return contactInfos;
    }

    public void removeContact(boolean blacklist, ContactInfo contactInfo) {
        // The match is on the stripped number and the list, so removing a number from the list it
        // is not on deletes nothing.
        CallAssistantDatabase.getInstance(context).getWritableDatabase().delete("contact_list",
                "phone_number = ? AND list_type = ?",
                new String[]{normalize(contactInfo.phoneNumber), String.valueOf(blacklist ? LIST_BLACK : LIST_WHITE)});
    }

    /**
     * The list that holds the number: LIST_BLACK, LIST_WHITE, or 0 for none.
     */
    public int getListType(String phoneNumber) {
        try (Cursor cursor = CallAssistantDatabase.getInstance(context).getReadableDatabase().query("contact_list",
                new String[]{"list_type"}, "phone_number = ?", new String[]{normalize(phoneNumber)}, null, null, null)) {
            // UNIQUE phone_number allows at most one row, and no row gives 0; for example, a
            // blocked "555-0100" reads as 1.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public String getName(String phoneNumber) {
        try (Cursor cursor = CallAssistantDatabase.getInstance(context).getReadableDatabase().query("contact_list",
                new String[]{"name"}, "phone_number = ?", new String[]{normalize(phoneNumber)}, null, null, null)) {
            // Returns null when the number is on no list or was saved without a name.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void addBlockRecord(String phoneNumber, long time) {
        ContentValues values = new ContentValues();
        values.put("phone_number", normalize(phoneNumber));
        // The name is copied at block time, so later renaming or removing the contact leaves the
        // history row unchanged.
        values.put("name", getName(phoneNumber));
        values.put("block_time", time);
        CallAssistantDatabase.getInstance(context).getWritableDatabase().insert("block_history", null, values);
    }

    /**
     * Newest first.
     */
    public List<BlockedCallRecord> getBlockHistory() {
        List<BlockedCallRecord> records = new ArrayList<>();
        try (Cursor cursor = CallAssistantDatabase.getInstance(context).getReadableDatabase().query("block_history",
                new String[]{"_id", "phone_number", "name", "block_time"}, null, null, null, null, "block_time DESC, _id DESC")) {
            while (cursor.moveToNext()) {
                BlockedCallRecord record = new BlockedCallRecord();
                record.id = cursor.getLong(0);
                record.phoneNumber = cursor.getString(1);
                record.name = cursor.getString(2);
                record.blockTime = cursor.getLong(3);
                records.add(record);
            }
        }
        return records;
    }

    public void deleteBlockHistory(Collection<BlockedCallRecord> records) {
        SQLiteDatabase db = CallAssistantDatabase.getInstance(context).getWritableDatabase();
        for (BlockedCallRecord record : records) {
            // Deletes by _id alone; a record whose id is no longer in the table deletes nothing.
            db.delete("block_history", "_id = ?", new String[]{String.valueOf(record.id)});
        }
    }

    static String normalize(String phoneNumber) {
        // stripSeparators drops characters such as spaces, dashes and parentheses, so "(555)
        // 010-0100" becomes "5550100100".
        return phoneNumber == null ? "" : PhoneNumberUtils.stripSeparators(phoneNumber);
    }
}
