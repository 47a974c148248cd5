/*
 * Keeps a SQLite table of photos moved into the recycle bin, one row per photo with its original
 * path, bin file name, size and the time it was recycled. recycle moves the file first and then
 * inserts the row. restore and delete act on the file first and drop the row only when that
 * worked, and deleteRecycledBefore walks the listing and deletes each older entry. Each move by
 * recycle or restore is followed by a media scan of the photo's original path. One instance is
 * shared through getInstance.
 */
package com.alsato.boost.similarphoto.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsato.boost.common.MediaStoreHelper;
import com.alsato.boost.common.StoragePaths;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.welvelix.common.Logger2;
import com.welvelix.common.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo recycle bin: a cleaned photo is moved into the bin folder and recorded with its
 * original path, so it can be restored there or deleted for good.
 */
public class PhotoRecycleBinStore extends SQLiteOpenHelper {
    private static final Logger2 log = Logger2.createLogger(PhotoRecycleBinStore.class);
    private static final String TABLE = "recycled_photo";
    /**
     * Created on the first getInstance call with the application context and reused after that.
     */
    private static PhotoRecycleBinStore instance;

    private final Context context;

    /**
     * A photo in the bin; binName is its file name inside the bin folder.
     */
    public static class RecycledPhoto {
        public long id;
        public String originalPath;
        public String binName;
        public long size;
        public long recycleTime;

        public File getBinFile(Context context) {
            return StoragePaths.getPhotoRecycleBinFile(context, binName);
        }
    }

    private PhotoRecycleBinStore(Context context) {
        super(context, "photo_recycle_bin.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized, so two threads can't each create an instance.
     */
    public static synchronized PhotoRecycleBinStore getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoRecycleBinStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, original_path TEXT NOT NULL, "
                + "bin_name TEXT NOT NULL, size INTEGER NOT NULL, recycle_time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Moves the photo into the bin. Returns false when the file can't be moved.
     */
    public boolean recycle(PhotoItem photo) {
        File source = new File(photo.path);
        // The current time and a hex hash of the full path make clashes unlikely, so two photos
        // named a.jpg in different folders become separate bin files shaped like
        // <millis>_<hash>_a.jpg.
        String binName = System.currentTimeMillis() + "_" + Integer.toHexString(photo.path.hashCode()) + "_" + source.getName();
        File target = StoragePaths.getPhotoRecycleBinFile(context, binName);
        // renameTo can fail, for example across file systems; on failure nothing is written to the
        // table.
        if (!source.renameTo(target)) {
            log.error("Move photo to recycle bin failed: " + photo.path);
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("original_path", photo.path);
        values.put("bin_name", binName);
        values.put("size", photo.size);
        values.put("recycle_time", System.currentTimeMillis());
        getWritableDatabase().insert(TABLE, null, values);
        // Scanning the old path lets the media index notice that the file is gone.
        MediaStoreHelper.scanMediaPaths(context, photo.path);
        return true;
    }

    /**
     * The photos in the bin, last recycled first.
     */
    public List<RecycledPhoto> getRecycledPhotos() {
        List<RecycledPhoto> photos = new ArrayList<>();
        // Rows with the same recycle_time fall back to the highest id first.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "recycle_time DESC, _id DESC")) {
            while (cursor.moveToNext()) {
                RecycledPhoto photo = new RecycledPhoto();
                photo.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                photo.originalPath = cursor.getString(cursor.getColumnIndexOrThrow("original_path"));
                photo.binName = cursor.getString(cursor.getColumnIndexOrThrow("bin_name"));
                photo.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
                photo.recycleTime = cursor.getLong(cursor.getColumnIndexOrThrow("recycle_time"));
                photos.add(photo);
            }
        }
        return photos;
    }

    /**
     * Moves the photo back to its original path.
     */
    public boolean restore(RecycledPhoto photo) {
        File target = new File(photo.originalPath);
        File parent = target.getParentFile();
        // A failed mkdirs is only logged; the rename below still decides the result.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            log.warn("Create folder failed: " + parent);
        }
        if (!photo.getBinFile(context).renameTo(target)) {
            log.error("Restore photo failed: " + photo.originalPath);
            return false;
        }
        // The row is dropped only after the file is back in place.
        removeRecord(photo);
        MediaStoreHelper.scanMediaPaths(context, photo.originalPath);
        return true;
    }

    public boolean delete(RecycledPhoto photo) {
        File file = photo.getBinFile(context);
        // A bin file that no longer exists still has its row removed and counts as deleted.
        if (file.exists() && !FileHelper.delete(file)) {
            log.error("Delete recycled photo failed: " + file);
            return false;
        }
        removeRecord(photo);
        return true;
    }

    /**
     * Deletes the photos recycled before the given time; returns how many were deleted.
     */
    public int deleteRecycledBefore(long time) {
        int count = 0;
        for (RecycledPhoto photo : getRecycledPhotos()) {
            // Only successful deletes are counted: three photos older than time, one of which
            // fails to delete, return 2.
            if (photo.recycleTime < time && delete(photo)) {
                count++;
            }
        }
        return count;
    }

    private void removeRecord(RecycledPhoto photo) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(photo.id)});
    }
}
