package com.alsato.boost.similarphoto.model;

/**
 * A photo of the media store: its file, size in bytes and the time it was taken.
 */
public class PhotoItem {
    public long id;
    public String path;
    public long size;
    public long dateTaken;

    public PhotoItem(long id, String path, long size, long dateTaken) {
        this.id = id;
        this.path = path;
        this.size = size;
        this.dateTaken = dateTaken;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoItem && path.equals(((PhotoItem) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
