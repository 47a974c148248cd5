/*
 * Walks a list of photos sorted by the time they were taken, gets each photo's hash from
 * SimilarPhotoCache or computes it from the file, and compares each photo only with the last
 * hashed photo before it. Consecutive matches chain into one PhotoGroup, so a group can span more
 * than the interval end to end. Cancellation is checked before each photo and progress reported
 * after it. The cache is saved at the end whether the scan finished or was cancelled.
 */
package com.alsato.boost.similarphoto.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alsato.boost.similarphoto.core.SimilarPhotoCache;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.welvelix.common.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds photos that look alike. Each photo is shrunk to a 9x8 grey thumbnail and hashed into 64
 * bits, one per pair of neighbouring pixels (set when the left one is darker). Photos taken one
 * after another within a few minutes whose hashes differ in few bits form a group.
 */
public class SimilarPhotoDetector {
    private static final Logger2 log = Logger2.createLogger(SimilarPhotoDetector.class);

    /**
     * Ten minutes in milliseconds.
     */
    static final long MAX_INTERVAL_MS = 10 * 60 * 1000L;
    /**
     * Most of the 64 hash bits that may differ for two photos to count as alike.
     */
    static final int MAX_DISTANCE = 10;

    public interface ProgressListener {
        void onProgress(int total, int done);

        boolean isCancelled();
    }

    private final SimilarPhotoCache cache;

    public SimilarPhotoDetector(Context context) {
        cache = SimilarPhotoCache.getInstance(context);
    }

    /**
     * photos must be sorted by the time they were taken. Returns the groups of two photos or more.
     */
    public List<PhotoGroup> detect(List<PhotoItem> photos, ProgressListener listener) {
        List<PhotoGroup> groups = new ArrayList<>();
        PhotoGroup group = null;
        PhotoItem last = null;
        long lastHash = 0;
        for (int i = 0; i < photos.size() && !listener.isCancelled(); i++) {
            PhotoItem photo = photos.get(i);
            Long hash = getHash(photo);
            // done counts photos whose hash failed too, so it always reaches total on a full scan.
            listener.onProgress(photos.size(), i + 1);
            if (hash == null) {
                // An undecodable photo leaves last and group untouched, so the photos on either
                // side of it can still match.
                continue;
            }
            // Example: photos taken 300000 ms apart whose hashes differ in 7 bits give 300000 <=
            // 600000 and 7 <= 10, so they join.
            if (last != null && photo.dateTaken - last.dateTaken <= MAX_INTERVAL_MS
                    && Long.bitCount(hash ^ lastHash) <= MAX_DISTANCE) {
                if (group == null) {
                    // The first match starts a group holding the previous photo; it is added to
                    // groups at once and later matches append to it.
                    group = new PhotoGroup();
                    group.photos.add(last);
                    groups.add(group);
                }
                group.photos.add(photo);
            } else {
                // A break ends the chain; the next match starts a new group.
                group = null;
            }
            last = photo;
            lastHash = hash;
        }
        cache.save();
        return groups;
    }

    private Long getHash(PhotoItem photo) {
        File file = new File(photo.path);
        // The cache keys on the file's modified time, so an edited photo is hashed again.
        Long hash = cache.getHash(photo.path, file.lastModified());
        if (hash == null) {
            hash = computeHash(photo.path);
            if (hash != null) {
                // Only successful hashes are stored, so a photo that failed to decode is tried
                // again on the next scan.
                cache.putHash(photo.path, file.lastModified(), hash);
            }
        }
        return hash;
    }

    /**
     * Returns null when the file can't be decoded.
     */
    static Long computeHash(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only reads the image size into outWidth and outHeight.
        decode(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while both sides would still be at least 32 pixels: a 4000x3000
        // photo ends at 64, decoding to about 62x46.
        while (options.outWidth / (options.inSampleSize * 2) >= 32 && options.outHeight / (options.inSampleSize * 2) >= 32) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            log.warn("Decode photo failed: " + path);
            return null;
        }
        // Nine columns give each of the eight rows eight neighbouring pairs, 64 bits in all.
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 9, 8, true);
        long hash = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Shifting before each bit puts the top-left pair in the highest bit, in row-major
                // order.
                hash <<= 1;
                if (grey(thumbnail.getPixel(x, y)) < grey(thumbnail.getPixel(x + 1, y))) {
                    hash |= 1;
                }
            }
        }
        return hash;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            // Also used by the bounds pass; a read failure returns null there as well.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            log.error("Read photo failed: " + path, e);
            return null;
        }
    }

    private static int grey(int color) {
        // Weights 0.299, 0.587 and 0.114 in thousandths, ignoring alpha: pure red gives 255 * 299
        // / 1000 = 76.
        return (((color >> 16) & 0xff) * 299 + ((color >> 8) & 0xff) * 587 + (color & 0xff) * 114) / 1000;
    }
}
