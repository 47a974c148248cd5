/*
 * Drives SimilarPhotoMainPresenter through a recording view, without any activity. takeView is
 * called before startScan, which delivers its groups through onScanFinished. The test then waits
 * on those groups, cleans one photo and waits for onCleanFinished. Files on disk and the
 * recycle-bin store are checked last.
 */
package com.alsato.boost.similarphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alsato.boost.common.StoragePaths;
import com.alsato.boost.junkclean.TestMediaStore;
import com.alsato.boost.similarphoto.core.PhotoRecycleBinStore;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.alsato.boost.similarphoto.ui.contract.SimilarPhotoMainContract;
import com.alsato.boost.similarphoto.ui.presenter.SimilarPhotoMainPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotoScanTest {

    /**
     * Records only what the test asserts: the latest group list from a scan or a clean, the
     * cleaned count and the progress maximum. Every other callback does nothing.
     */
    static class RecordingView implements SimilarPhotoMainContract.View {
        List<PhotoGroup> groups;
        /**
         * -1 means no clean has finished yet, which is what the second wait polls; a finished
         * clean reports zero or more.
         */
        int cleanedCount = -1;
        int progressMax;

        public void onNoPhotosFound() {}
        public void onConfirmLeave(boolean confirmed) {}
        public void onScanStarted() {}
        public void onScanStopped() {}
        public void onScanProgress(int total, int done) {}
        public void onPhotosLoaded(List<PhotoGroup> photoGroups) {}
        public void onPhotoDataChanged() {}
        public void onScanFinished(List<PhotoGroup> photoGroups, long totalSize) { groups = photoGroups; }
        public void showCleanProgressDialog(String hint, int max) { progressMax = max; }
        public void updateCleanProgress(int progress) {}
        public void onCleanFinished(List<PhotoGroup> photoGroups, long totalSize, int count) { groups = photoGroups; cleanedCount = count; }
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
    }

    @Test
    public void scanGroupsTheNearIdenticalPhotosAndCleanMovesThemIntoTheRecycleBin() throws Exception {
        PhotoTestEnv env = new PhotoTestEnv().writeScene();
        SimilarPhotoMainPresenter presenter = new SimilarPhotoMainPresenter();
        final RecordingView view = new RecordingView();
        presenter.takeView(view);

        presenter.startScan();
        TestMediaStore.waitFor(() -> view.groups != null);

        assertEquals(1, view.groups.size());
        PhotoGroup group = view.groups.get(0);
        assertEquals(2, group.photos.size());
        assertEquals(env.first.getAbsolutePath(), group.photos.get(0).path);
        assertEquals(env.second.getAbsolutePath(), group.photos.get(1).path);

        PhotoItem second = group.photos.get(1);
        // Cleaning a one-element set is expected to set the progress maximum to 1 and the cleaned
        // count to 1.
        presenter.cleanPhotos(Collections.singleton(second));
        TestMediaStore.waitFor(() -> view.cleanedCount >= 0);

        assertEquals(1, view.cleanedCount);
        assertEquals(1, view.progressMax);
        // onCleanFinished replaced the scan's groups, and the list it passed is empty.
        assertTrue(view.groups.isEmpty());
        assertFalse(env.second.exists());
        assertTrue(env.first.exists());
        Context context = view.getContext();
        List<PhotoRecycleBinStore.RecycledPhoto> recycled = PhotoRecycleBinStore.getInstance(context).getRecycledPhotos();
        assertEquals(1, recycled.size());
        assertEquals(env.second.getAbsolutePath(), recycled.get(0).originalPath);
        File binFile = recycled.get(0).getBinFile(context);
        assertTrue(binFile.exists());
        // The bin copy sits directly in StoragePaths' photo recycle-bin directory, not in a
        // subfolder.
        assertEquals(StoragePaths.getPhotoRecycleBinDir(context), binFile.getParentFile());
    }
}
