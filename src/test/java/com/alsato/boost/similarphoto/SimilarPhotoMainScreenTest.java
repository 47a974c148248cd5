/*
 * End-to-end tests of SimilarPhotoMainActivity on the photos PhotoTestEnv writes. A scan groups
 * the two shots a second apart and selects both. A confirmed clean moves the selected photo into
 * the recycle bin. Tapping a photo opens the viewer for a result, and the screen reloads the
 * selection when the result comes back. With a single photo, the empty view leads to the
 * junk-clean screen. Native graphics mode lets the written PNGs decode to real pixels.
 */
package com.alsato.boost.similarphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.junkclean.TestMediaStore;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.similarphoto.core.PhotoRecycleBinStore;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoImageViewActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.alsato.boost.similarphoto.ui.adapter.PhotoAdapter;
import com.welvelix.common.util.SizeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotoMainScreenTest {

    /**
     * Waits until either of the two views the test treats as the end of a scan is visible. It then
     * measures and lays out the list at exactly 480 × 1600, because getChildAt finds no rows until
     * a layout pass has run.
     */
    private SimilarPhotoMainActivity scan(final PhotoTestEnv env) throws Exception {
        final SimilarPhotoMainActivity activity = Robolectric.buildActivity(SimilarPhotoMainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.p1);
        TestMediaStore.waitFor(() -> activity.findViewById(R.id.yo).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.yy).getVisibility() == View.VISIBLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return activity;
    }

    @Test
    public void scanGroupsTheLookalikesSelectsThemAndCleanMovesTheSelectionIntoTheBin() throws Exception {
        PhotoTestEnv env = new PhotoTestEnv().writeScene();
        SimilarPhotoMainActivity activity = scan(env);
        RecyclerView list = activity.findViewById(R.id.p1);
        PhotoAdapter adapter = (PhotoAdapter) list.getAdapter();
        // The mirrored third photo is left out, so there is one group holding the two shots in the
        // order they were written.
        assertEquals(1, adapter.getGroupCount());
        PhotoGroup group = (PhotoGroup) adapter.getGroup(0);
        assertEquals(2, group.photos.size());
        assertEquals(env.first.getAbsolutePath(), group.photos.get(0).path);
        assertEquals(env.second.getAbsolutePath(), group.photos.get(1).path);
        // header, group row, two photos: the rows span the grid, the photos take a cell each
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        assertEquals(3, spans.getSpanSize(0));
        assertEquals(3, spans.getSpanSize(1));
        assertEquals(1, spans.getSpanSize(2));
        assertEquals(1, spans.getSpanSize(3));

        // every found photo starts selected
        Button clean = activity.findViewById(R.id.aw);
        assertTrue(((CheckBox) activity.findViewById(R.id.cc)).isChecked());
        // The two file sizes are added, because the clean button's text is built from a count of 2
        // and this combined size.
        long both = env.first.length() + env.second.length();
        assertEquals(activity.getString(R.string.c4, 2, SizeFormatter.formatSize(both)), clean.getText().toString());
        // Two clicks on the same view: after the first, clean is disabled, and after the second,
        // both photos are selected again.
        activity.findViewById(R.id.ze).performClick();
        assertFalse(clean.isEnabled());
        activity.findViewById(R.id.ze).performClick();
        assertEquals(2, adapter.getSelectedItems().size());

        // per photo: untick the first one
        list.getChildAt(2).findViewById(R.id.similarphoto_photo_check).performClick();
        assertEquals(activity.getString(R.string.c4, 1, SizeFormatter.formatSize(env.second.length())), clean.getText().toString());

        clean.performClick();
        // Idling the main looper lets the confirmation dialog show. The dialog count is taken
        // afterwards, so exactly one more dialog, the progress one, can be checked once cleaning
        // ends.
        shadowOf(Looper.getMainLooper()).idle();
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMediaStore.waitFor(() -> activity.findViewById(R.id.od).getVisibility() == View.VISIBLE);

        // the progress dialog came and went
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // The progress dialog fragment can no longer be found by its tag once cleaning has
        // finished.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("clean_photos_progress_dialog"));

        assertEquals(activity.getString(R.string.gc, 1), ((TextView) activity.findViewById(R.id.xh)).getText().toString());
        // Only the photo still ticked was moved. The first photo and the mirrored photo stay, and
        // the bin records the second photo's original path.
        assertFalse(env.second.exists());
        assertTrue(env.first.exists());
        assertTrue(env.other.exists());
        assertEquals(env.second.getAbsolutePath(), PhotoRecycleBinStore.getInstance(activity).getRecycledPhotos().get(0).originalPath);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yy).getVisibility());
    }

    @Test
    public void viewerOpensTheTappedPhotoAndItsSelectionIsReloaded() throws Exception {
        PhotoTestEnv env = new PhotoTestEnv().writeScene();
        SimilarPhotoMainActivity activity = scan(env);
        RecyclerView list = activity.findViewById(R.id.p1);
        // Child 3 is the second photo's cell, so the viewer is asked to open index 1.
        list.getChildAt(3).findViewById(R.id.similarphoto_photo).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(27, started.requestCode);
        assertEquals(SimilarPhotoImageViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("index", -1));
        SimilarPhotoImageViewActivity viewer = Robolectric.buildActivity(SimilarPhotoImageViewActivity.class, started.intent).setup().get();
        viewer.findViewById(R.id.similarphoto_photo_check).performClick();
        // Delivering RESULT_OK makes the screen read the selection again. Since the viewer
        // unticked the second photo, the button counts only the first.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);

        assertEquals(activity.getString(R.string.c4, 1, SizeFormatter.formatSize(env.first.length())),
                ((Button) activity.findViewById(R.id.aw)).getText().toString());
    }

    @Test
    public void withNothingFoundTheEmptyViewOpensJunkClean() throws Exception {
        // Only one photo is written, so there is nothing to pair it with and the scan finds no
        // group.
        PhotoTestEnv env = new PhotoTestEnv();
        env.write("IMG_1.png", 0, false, 0);
        SimilarPhotoMainActivity activity = scan(env);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yy).getVisibility());
        activity.findViewById(R.id.u7).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ScanJunkActivity.class.getName(), intent.getComponent().getClassName());
        // Opening junk clean from the empty view also finishes this screen.
        assertTrue(activity.isFinishing());
    }
}
