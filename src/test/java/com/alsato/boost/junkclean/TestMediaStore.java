/*
 * Serves the media content provider for the tests under the authority "media". It is backed by a
 * single in-memory SQLite table named files. Every URI reads and writes that one table whatever
 * its path, so rows added through addFile or through insert are seen by the app's media queries.
 * The class also holds waitFor, the waiting loop shared by the junk clean tests.
 */
package com.alsato.boost.junkclean;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media store for the tests: one files table behind every media URI, as the
 * platform's provider keeps it. Also waits for the app's background tasks.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    public static TestMediaStore install() {
        // Robolectric creates the provider and calls onCreate, so the database exists before
        // addFile is used.
        return Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    public void addFile(File file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("datetaken", dateTaken);
        // Inserts straight into the table without a URI, giving the same row an app insert would
        // give.
        db.insert("files", null, values);
    }

    /**
     * Runs the main looper, its clock 10 ms a step, until the condition holds, while background tasks run on their threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows 20 s of wall-clock time. Each round sleeps 5 ms so background threads can run,
        // then moves the main looper's clock 10 ms so that delayed messages and timers falling due
        // are run. Unlike GameBoostTestEnv.waitFor, this loop fails the test when it times out.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Override
    public boolean onCreate() {
        // Passing null opens an in-memory database, which lasts only as long as this provider.
        db = SQLiteDatabase.create(null);
        // The column names match the keys addFile and the app's queries use.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER, datetaken INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored; selection, arguments and sort order apply straight to the files
        // table.
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows deleted.
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, selection, selectionArgs);
    }
}
