/*
 * Tests for the photo recycle bin. PhotoRecycleBinStore.recycle moves a photo's file into the bin.
 * The bin activity lists the entries and restores or deletes the ticked ones. The clean-up job
 * service removes only the backdated entries. Each test builds a PhotoTestEnv, whose constructor
 * resets the store and cache singletons, so the store holds only what that test recycled.
 */
package com.alsato.boost.similarphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.junkclean.TestMediaStore;
import com.alsato.boost.similarphoto.core.PhotoRecycleBinStore;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.alsato.boost.similarphoto.service.CleanPhotoRecycleBinJobIntentService;
import com.alsato.boost.similarphoto.ui.activity.PhotoRecycleBinActivity;

import android.content.ContentValues;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoRecycleBinTest {

    /**
     * Builds an item from the file's path and length, with zero for the id and the date, and fails
     * the test if the store refuses to recycle it.
     */
    private PhotoItem recycle(PhotoRecycleBinStore store, File file) {
        PhotoItem item = new PhotoItem(0, file.getAbsolutePath(), file.length(), 0);
        assertTrue(store.recycle(item));
        return item;
    }

    /**
     * Position is a child index of the laid-out list, not an adapter position. The row must be
     * bound before its check box can be clicked.
     */
    private void tickRow(RecyclerView list, int position) {
        list.getChildAt(position).findViewById(R.id.similarphoto_photo_check).performClick();
    }

    @Test
    public void binListsRestoresToTheOriginalPathAndDeletes() throws Exception {
        PhotoTestEnv env = new PhotoTestEnv().writeScene();
        PhotoRecycleBinStore store = PhotoRecycleBinStore.getInstance(RuntimeEnvironment.getApplication());
        recycle(store, env.first);
        recycle(store, env.second);
        assertFalse(env.first.exists());

        final PhotoRecycleBinActivity activity = Robolectric.buildActivity(PhotoRecycleBinActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.similarphoto_list);
        TestMediaStore.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // The bin files are captured before any action because entries leave the store afterwards.
        // Index 0 is the second photo recycled and index 1 the first, so the store lists the
        // newest first.
        final File[] binFiles = {store.getRecycledPhotos().get(0).getBinFile(activity), store.getRecycledPhotos().get(1).getBinFile(activity)};

        tickRow(list, 1); // the first photo, recycled before the second
        activity.findViewById(R.id.similarphoto_restore).performClick();
        TestMediaStore.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(env.first.exists());
        assertFalse(binFiles[1].exists());

        // After the restore removes a row, a fresh measure and layout binds the remaining row as
        // child 0 before it is ticked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        tickRow(list, 0);
        activity.findViewById(R.id.similarphoto_delete).performClick();
        TestMediaStore.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(binFiles[0].exists());
        // Deleting removes the bin copy only; the second photo's original path stays absent
        // because it was never restored.
        assertFalse(env.second.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.similarphoto_empty).getVisibility());
    }

    @Test
    public void jobEmptiesOnlyTheOldEntries() throws Exception {
        PhotoTestEnv env = new PhotoTestEnv().writeScene();
        PhotoRecycleBinStore store = PhotoRecycleBinStore.getInstance(RuntimeEnvironment.getApplication());
        recycle(store, env.first);
        recycle(store, env.second);
        // Index 1 is the first photo recycled, which is the one backdated below.
        File oldFile = store.getRecycledPhotos().get(1).getBinFile(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        // The recycle time is set 31 days back: 31 × 24 × 60 × 60 × 1000 = 2,678,400,000 ms. That
        // is above the int maximum of 2,147,483,647, so the 31L keeps the product in long.
        values.put("recycle_time", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        // The row is matched by original_path, so only the first photo's entry is aged and the
        // second keeps its current time.
        store.getWritableDatabase().update("recycled_photo", values, "original_path = ?", new String[]{env.first.getAbsolutePath()});

        CleanPhotoRecycleBinJobIntentService service = Robolectric.buildService(CleanPhotoRecycleBinJobIntentService.class).create().get();
        // onHandleWork is called directly by reflection with an empty intent, so the job runs to
        // completion on this thread before the assertions.
        ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));

        // One entry remains, the second photo's, and the aged entry's bin file has been deleted
        // from disk.
        assertEquals(1, store.getRecycledPhotos().size());
        assertEquals(env.second.getAbsolutePath(), store.getRecycledPhotos().get(0).originalPath);
        assertFalse(oldFile.exists());
    }
}
