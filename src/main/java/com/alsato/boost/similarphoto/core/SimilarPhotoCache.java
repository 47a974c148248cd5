/*
 * Keeps an in-memory map from photo path to its modified time and hash, read from the cache file
 * on first use and written back in full only when save runs. A lookup hits only when the stored
 * modified time equals the one the caller passes, so an edited file counts as missing. One
 * instance per process comes from getInstance, and every public method is synchronized on it, so
 * the map is shared state guarded by that lock. Entries added by putHash are lost unless save is
 * called afterwards.
 */
package com.alsato.boost.similarphoto.core;

import android.content.Context;

import com.alsato.boost.common.StoragePaths;
import com.welvelix.common.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the thumbnail hash of each photo, so a later scan computes it again only for new or
 * changed files. Saved as "path, modified time, hash" lines under the photo cache dir.
 */
public class SimilarPhotoCache {
    private static final Logger2 log = Logger2.createLogger(SimilarPhotoCache.class);
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SimilarPhotoCache instance;

    private final File cacheFile;
    /**
     * Null until the first load() call fills it; clear swaps in an empty map, so the file is not
     * read again afterwards.
     */
    private Map<String, long[]> hashes;

    private SimilarPhotoCache(Context context) {
        cacheFile = new File(StoragePaths.getPhotoCacheDir(context, "dhash"), "hashes");
    }

    public static synchronized SimilarPhotoCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the activity
            // that first asked for it.
            instance = new SimilarPhotoCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null when the photo has no hash yet, or was changed since.
     */
    public synchronized Long getHash(String path, long modified) {
        long[] entry = load().get(path);
        // entry[0] is the modified time and entry[1] the hash: a stored time of 1000 against a
        // file now at 2000 gives null, and the caller hashes again.
        return entry != null && entry[0] == modified ? entry[1] : null;
    }

    public synchronized void putHash(String path, long modified, long hash) {
        // Replaces any earlier entry for the same path; the change stays in memory until save.
        load().put(path, new long[]{modified, hash});
    }

    public synchronized int size() {
        return load().size();
    }

    public synchronized void save() {
        File dir = cacheFile.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            log.warn("Create photo cache dir failed: " + dir);
            return;
        }
        // FileWriter truncates the file, so each save rewrites every entry of the map.
        try (FileWriter writer = new FileWriter(cacheFile)) {
            for (Map.Entry<String, long[]> entry : load().entrySet()) {
                writer.write(entry.getKey() + "\t" + entry.getValue()[0] + "\t" + entry.getValue()[1] + "\n");
            }
        } catch (IOException e) {
            log.error("Save photo hashes failed", e);
        }
    }

    public synchronized void clear() {
        hashes = new HashMap<>();
        // The map is already empty here, so a failed delete leaves a stale file that the next save
        // overwrites.
        if (cacheFile.exists() && !cacheFile.delete()) {
            log.warn("Delete photo cache failed: " + cacheFile);
        }
    }

    private Map<String, long[]> load() {
        if (hashes != null) {
            return hashes;
        }
        hashes = new HashMap<>();
        if (!cacheFile.exists()) {
            return hashes;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(cacheFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                // Lines that do not split into exactly three fields are skipped instead of ending
                // the load.
                if (parts.length == 3) {
                    hashes.put(parts[0], new long[]{Long.parseLong(parts[1]), Long.parseLong(parts[2])});
                }
            }
        } catch (IOException | NumberFormatException e) {
            // Entries parsed before the bad line stay, and the map is kept non-null, so loading is
            // not retried.
            log.error("Load photo hashes failed", e);
        }
        return hashes;
    }
}
