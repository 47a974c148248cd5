/*
 * Prepares the call assistant tests. setUp clears three singletons and the ended-call counter,
 * stores the contact rows, registers a provider under the contacts authority that serves them, and
 * returns the application. waitFor polls a condition while idling the main looper, and
 * RejectingTelecomManager counts endCall. The rows and the counter are static, so each test class
 * calls setUp before its tests.
 */
package com.alsato.boost.callassistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;

import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.core.CallAssistantDatabase;
import com.alsato.boost.callassistant.core.model.CallBlockManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Contacts, a TelecomManager that records rejected calls, and fresh singletons for the call
 * assistant tests.
 */
public final class CallAssistantTestEnv {
    private CallAssistantTestEnv() {
    }

    /**
     * The parameter is varargs, so setUp() with no arguments stores an empty array, and the
     * provider then returns cursors with no rows.
     */
    public static Context setUp(String[]... contacts) {
        for (Class<?> type : new Class<?>[]{BlackWhiteListManager.class, CallAssistantDatabase.class, CallBlockManager.class}) {
            // Nulls each class's static instance field, so no object from an earlier test is
            // handed out again.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        RejectingTelecomManager.endedCalls = 0;
        Contacts.rows = contacts;
        // Registering under ContactsContract.AUTHORITY sends queries for contacts URIs to this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        return RuntimeEnvironment.getApplication();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition at most 100 times, sleeping 30 ms between checks, about 3 seconds
        // in all. It returns without failing if the condition never holds, and the caller's
        // assertions then report the problem. The sleep gives other threads time, and the idle
        // runs the main-thread work they post.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One final idle runs callbacks posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone numbers of the contacts app: each row is name, number.
     */
    public static final class Contacts extends ContentProvider {
        static String[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The caller's projection becomes the column list. Each row fills the first two
            // columns with name and number and the third with null, so any projection that is not
            // three columns long makes addRow throw. The URI, selection and sort order are
            // ignored, so every query returns all rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(new Object[]{row[0], row[1], null});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Implements(TelecomManager.class)
    public static class RejectingTelecomManager extends ShadowTelecomManager {
        /**
         * Static so tests can read it without a shadow instance; setUp resets it to 0.
         */
        static int endedCalls;

        @Override
        public boolean endCall() {
            // Reports the call as ended to the caller.
            endedCalls++;
            return true;
        }
    }
}
