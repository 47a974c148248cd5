package com.alsato.boost.similarphoto;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.alsato.boost.junkclean.TestMediaStore;
import com.alsato.boost.similarphoto.core.PhotoRecycleBinStore;
import com.alsato.boost.similarphoto.core.SimilarPhotoCache;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes photos to the device's storage and the media store: two shots of one scene a second
 * apart, the second a little brighter, and a different scene.
 */
class PhotoTestEnv {
    final TestMediaStore mediaStore;
    final File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    File first;
    File second;
    File other;

    PhotoTestEnv() {
        ReflectionHelpers.setStaticField(PhotoRecycleBinStore.class, "instance", null);
        ReflectionHelpers.setStaticField(SimilarPhotoCache.class, "instance", null);
        mediaStore = TestMediaStore.install();
        dir.mkdirs();
    }

    PhotoTestEnv writeScene() throws IOException {
        long time = 1_700_000_000_000L;
        first = write("IMG_1.png", 0, false, time);
        second = write("IMG_2.png", 12, false, time + 1000);
        other = write("IMG_3.png", 0, true, time + 2000);
        return this;
    }

    /**
     * A grey ramp from left to right (or right to left when mirrored) with a light band.
     */
    File write(String name, int brighten, boolean mirrored, long dateTaken) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                int grey = Math.min(255, (mirrored ? 63 - x : x) * 3 + (y / 12 == 1 ? 40 : 0) + brighten);
                bitmap.setPixel(x, y, Color.rgb(grey, grey, grey));
            }
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mediaStore.addFile(file, dateTaken);
        return file;
    }
}
