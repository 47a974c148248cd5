/*
 * Checks SimilarPhotoImageViewActivity.launch: it starts the viewer for a result, the viewer shows
 * the photo's position and its selection, and unticking there removes the photo from the same
 * group object the caller passed. The viewer is built from the intent the caller recorded, as
 * Robolectric does not start it.
 */
package com.alsato.boost.similarphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoImageViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SimilarPhotoImageViewTest {

    @Test
    public void viewerOpensTheGroupAtTheIndexAndReturnsItsSelection() {
        PhotoGroup group = new PhotoGroup();
        PhotoItem first = new PhotoItem(1, "/sdcard/DCIM/a.jpg", 100, 0);
        PhotoItem second = new PhotoItem(2, "/sdcard/DCIM/b.jpg", 200, 1000);
        group.photos.add(first);
        group.photos.add(second);
        // Only the second photo is in items, so it is the one that starts selected.
        group.items.add(second);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // Index 1 opens the second photo. The position text is one-based over the two photos, so
        // it reads 2 / 2.
        SimilarPhotoImageViewActivity.launch(caller, group, 1);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The main-screen test expects the same request code when it opens the viewer.
        assertEquals(27, started.requestCode);

        SimilarPhotoImageViewActivity viewer = Robolectric.buildActivity(SimilarPhotoImageViewActivity.class, started.intent).setup().get();
        assertEquals("2 / 2", ((TextView) viewer.findViewById(R.id.similarphoto_index)).getText().toString());
        CheckBox checkBox = viewer.findViewById(R.id.similarphoto_photo_check);
        assertTrue(checkBox.isChecked());
        checkBox.performClick();
        assertFalse(group.items.contains(second));
        viewer.finish();
        // Finishing the viewer leaves RESULT_OK for the caller, even though the selection was
        // changed.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }
}
