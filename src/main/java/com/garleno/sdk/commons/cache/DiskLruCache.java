/*
 * Keeps values as files in one directory, one file per key named by the key's hashCode, under a
 * total byte budget and an optional age limit. A LinkedHashMap in access order indexes the
 * entries, so its first element is the least recently used one, and evictFor deletes from there.
 * The constructor rebuilds the index from files already on disk. put makes room and then writes
 * through a ValueCodec, and get decodes the file or drops it once it has expired. get and put are
 * synchronized.
 */
package com.garleno.sdk.commons.cache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class DiskLruCache<K, V> {
    /**
     * Sum of entry sizes: entries restored at startup count their file length, and entries added
     * by put count the codec's sizeOf.
     */
    private long size;
    /**
     * Keyed by the key's hashCode, and iterates from least to most recently used because the map
     * is in access order.
     */
    private LinkedHashMap<Integer, Entry> entries;
    private long maxSize;
    private File dir;
    private ValueCodec<V> codec;
    private long ttlMillis;

    // Orders entries by file modification time, newest first
    class NewestFirstComparator implements Comparator<Entry> {
        NewestFirstComparator() {
        }

        @Override
        public int compare(Entry lhs, Entry rhs) {
            return compareByAge(lhs, rhs);
        }

        private int compareByAge(Entry a, Entry b) {
            long diff = b.file.lastModified() - a.file.lastModified();
            return diff > 0 ? 1 : diff < 0 ? -1 : 0;
        }
    }

    class Entry {
        File file;
        long size;
        int key;
        long lastModified;

        Entry(File file, long size, int key, long lastModified) {
            this.file = file;
            this.size = size;
            this.key = key;
            this.lastModified = lastModified;
        }
    }

    public DiskLruCache(ValueCodec<V> codec, long maxSize, long ttlMillis, File directory) {
        this.maxSize = maxSize;
        this.dir = directory;
        this.codec = codec;
        this.ttlMillis = ttlMillis;
        initialize();
    }

    private void initialize() {
        this.dir.mkdirs();
        File[] files = this.dir.listFiles();
        this.size = 0;
        this.entries = new LinkedHashMap<>(16, 0.75f, true);
        List<Entry> sortedList = new ArrayList<>();
        for (File file : files) {
            if (!file.isDirectory() && isFresh(file.lastModified())) {
                // File names must parse as integers because put names files by hashCode; any other
                // name makes Integer.valueOf throw and the constructor fail. Expired files stay on
                // disk but are not indexed.
                sortedList.add(new Entry(file, file.length(), Integer.valueOf(file.getName()).intValue(), file.lastModified()));
            }
        }
        // Reversing the newest-first order gives oldest-first, so older files are inserted earlier
        // and sit at the end of the map that evictFor removes first.
        Collections.sort(sortedList, Collections.reverseOrder(new NewestFirstComparator()));
        for (Entry entry : sortedList) {
            addEntry(entry);
        }
    }

    private void removeEntry(Entry entry) {
        entry.file.delete();
        this.entries.remove(Integer.valueOf(entry.key));
        this.size -= entry.size;
    }

    // A ttl of -1 means entries never expire
    private boolean isFresh(long lastModified) {
        // Example: with a ttl of 60000 and the clock at 1000000, a file is fresh only if it was
        // modified after 940000.
        return this.ttlMillis == -1 || System.currentTimeMillis() - this.ttlMillis < lastModified;
    }

    private void addEntry(Entry entry) {
        this.entries.put(Integer.valueOf(entry.key), entry);
        this.size += entry.size;
    }

    private boolean evictFor(long bytesToStore) {
        // A value larger than the whole budget is refused without evicting anything.
        if (bytesToStore > this.maxSize) {
            return false;
        }
        // Example: with maxSize 100 and size 80, storing 30 removes least recently used entries
        // until size is at most 70.
        while (this.size + bytesToStore > this.maxSize && this.entries.size() > 0) {
            removeEntry(this.entries.values().iterator().next());
        }
        return true;
    }

    public synchronized V get(K key) {
        V v;
        int k = key.hashCode();
        // Keys with equal hashCodes map to the same entry and file. The lookup also marks the
        // entry as most recently used.
        Entry entry = this.entries.get(Integer.valueOf(k));
        if (entry != null) {
            if (isFresh(entry.lastModified)) {
                v = this.codec.read(entry.file);
            } else {
                removeEntry(entry);
                v = null;
            }
        } else {
            v = null;
        }
        return v;
    }

    public synchronized boolean put(K key, V value) {
        long bytesToStore = this.codec.sizeOf(value);
        int k = key.hashCode();
        // The old entry is deleted before the budget check, so a put that fails leaves the key
        // with no stored value.
        Entry oldEntry = this.entries.get(Integer.valueOf(k));
        if (oldEntry != null) {
            removeEntry(oldEntry);
        }
        if (!evictFor(bytesToStore)) {
            return false;
        }
        File file = new File(this.dir, Integer.toString(k));
        try {
            if (!this.codec.write(file, value)) {
                file.delete();
                return false;
            }
        } catch (IOException e) {
            file.delete();
            return false;
        }
        // The entry's age starts at write time, and that is the value isFresh checks in get.
        addEntry(new Entry(file, bytesToStore, k, System.currentTimeMillis()));
        return true;
    }
}
