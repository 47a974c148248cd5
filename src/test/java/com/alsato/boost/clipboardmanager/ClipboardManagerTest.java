/*
 * Each test clears the ClipManager singleton and ClipDatabaseHelper's shared open helper by
 * reflection, so it gets a new monitor and a new database on Robolectric's per-test application.
 * Clips go onto the system ClipboardManager, and the stored result is checked by counting rows of
 * the clip_content table through db(). Screen checks go through waitFor, which polls while idling
 * the main looper, because database writes and list reloads complete after the calls that start
 * them return.
 */
package com.alsato.boost.clipboardmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.application.MainApplication;
import com.alsato.boost.clipboardmanager.db.ClipDatabaseHelper;
import com.alsato.boost.clipboardmanager.ui.activity.ClipboardManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * The clipboard monitor that records clips, and the screen that lists, edits, deletes and clears
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardManagerTest {
    private Application context;
    private ClipboardManager clipboard;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(ClipManager.class, "instance", null);
        // Without this the static helper would keep the previous test's database open instead of
        // opening one for this application.
        ReflectionHelpers.setStaticField(ClipDatabaseHelper.class, "openHelper", null);
        context = RuntimeEnvironment.getApplication();
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @After
    public void tearDown() {
        // The next app start then makes its monitor on its own application.
        ReflectionHelpers.setStaticField(ClipManager.class, "instance", null);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each round so
     * posted UI work runs; the closing assert fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private SQLiteDatabase db() {
        return new ClipDatabaseHelper(context).sqliteOpenHelper.getReadableDatabase();
    }

    private void setRecording(boolean on) {
        // commit() writes synchronously, so the setting is saved before the monitor is started.
        context.getSharedPreferences("clipboard_manager", 0).edit().putBoolean("clipboard_monitor_enabled", on).commit();
    }

    @Test
    public void recordingStoresEachNewClipOnceAndTheOpenScreenReloads() throws Exception {
        // A fresh install: the app start turns recording on without any setting.
        ((MainApplication) context).onCreate();
        final ClipboardManagerActivity activity = Robolectric.buildActivity(ClipboardManagerActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.clipboard_manager_list);

        clipboard.setPrimaryClip(ClipData.newPlainText("label", "copied text"));
        // The identical second clip must not add a row, so the table holds exactly one entry.
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "copied text"));

        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "clip_content"));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void recordingOffStoresNothing() {
        setRecording(false);
        // Starts the monitor by hand because this test does not run MainApplication.onCreate.
        ClipManager.getInstance(context).monitor.startMonitoring();

        clipboard.setPrimaryClip(ClipData.newPlainText("label", "secret"));

        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "clip_content"));
    }

    @Test
    public void screenListsNewestFirstMarksViewedEditsDeletesAndClears() throws Exception {
        ClipManager clipManager = ClipManager.getInstance(context);
        clipManager.addClip("older");
        clipManager.addClip("newer");
        // Added oldest first, so a newest-first list shows "newest" at position 0 and "newer" at
        // 1.
        clipManager.addClip("newest");
        final ClipboardManagerActivity activity = Robolectric.buildActivity(ClipboardManagerActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.clipboard_manager_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Opening the screen marks every clip as viewed, so the count of rows with isviewed = 0
        // falls to 0.
        waitFor(() -> DatabaseUtils.queryNumEntries(db(), "clip_content", "isviewed = 0") == 0);
        list.measure(0, 0);
        // Measuring and laying out at 1080×1920 binds view holders, without which
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1080, 1920);
        assertEquals("newest", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.clipboard_manager_item_content)).getText().toString());

        // Clicking an item opens an edit dialog; its positive button saves the text typed into the
        // dialog's EditText.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(edit).setText("edited");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> DatabaseUtils.queryNumEntries(db(), "clip_content", "content = ?", new String[]{"edited"}) == 1);

        // The negative button of the item dialog deletes the clip, so the rows drop from 3 to 2.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> DatabaseUtils.queryNumEntries(db(), "clip_content") == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.clipboard_manager_clear).performClick();
        waitFor(() -> DatabaseUtils.queryNumEntries(db(), "clip_content") == 0);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    private static EditText findEditText(AlertDialog dialog) {
        return (EditText) findEditText(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search over the view tree, returning the first EditText met or null if there is
     * none.
     */
    private static android.view.View findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
