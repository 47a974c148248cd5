/*
 * Queries the external MediaStore files table in id-ordered pages for non-empty files whose path
 * starts with a prefix and ends with a suffix. Each one still on disk is reported to a
 * JunkScanListener, with a QueryBatch carrying the resume point from one page to the next. It also
 * gathers image thumbnail paths and hands paths to the media scanner.
 */
package com.alsato.boost.common;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.alsato.boost.junkclean.model.JunkFile;
import com.alsato.boost.junkclean.scan.JunkScanListener;
import com.welvelix.common.Logger2;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MediaStoreHelper {
    private static final Logger2 log = Logger2.createLogger(MediaStoreHelper.class);

    private static final Uri mediaFilesUri = MediaStore.Files.getContentUri("external");

    private static int lastId = -1;

    /**
     * Pages through the matching files by id, 500 at a time, until none are left or the scan is cancelled.
     */
    public static void scanFilesByPath(Context context, String path, String fileType, JunkScanListener listener) {
        Context appContext = context.getApplicationContext();
        QueryBatch queryBatch = queryBatch(appContext, path, fileType, mediaFilesUri, 0, listener);
        // Each pass resumes after the last id the previous page read: a page ending at id 812
        // makes the next query ask for _id > 812. An empty page ends the loop.
        while (queryBatch.hasResults && !listener.isCancelled()) {
            queryBatch = queryBatch(context, path, fileType, mediaFilesUri, queryBatch.lastId, listener);
        }
    }

    private static QueryBatch queryBatch(Context context, String path, String fileType, Uri baseUri, int lastIdToQuery, JunkScanListener listener) {
        final QueryBatch queryBatch = new QueryBatch();
        String[] projection = {"_id", "_data", "_size"};
        // _data must match LIKE path%fileType, so path /sdcard/ with fileType .apk gives
        // /sdcard/%.apk. LIMIT 500 is appended through the sort-order string, so each page is the
        // next 500 ids in ascending order.
        try (Cursor cursor = context.getContentResolver().query(baseUri, projection, "_size > 0 AND _id > ? AND _data Like ? ", new String[]{String.valueOf(lastIdToQuery), path + "%" + fileType}, "_id LIMIT 500")) {
            if (cursor != null && cursor.moveToFirst()) {
                queryBatch.hasResults = true;
                int idIndex = cursor.getColumnIndex("_id");
                int dataIndex = cursor.getColumnIndex("_data");
                int sizeIndex = cursor.getColumnIndex("_size");
                do {
                    // The id is recorded before the existence check, so rows whose files are gone
                    // still move the paging forward.
                    queryBatch.lastId = cursor.getInt(idIndex);
                    String apkPath = cursor.getString(dataIndex);
                    File apkFile = new File(apkPath);
                    // MediaStore rows can outlive their files. Only paths still on disk are
                    // reported, with the size MediaStore holds for them.
                    if (apkFile.exists()) {
                        long apkSize = cursor.getLong(sizeIndex);
                        JunkFile junkFile = new JunkFile(apkPath, apkSize);
                        listener.onJunkFound(junkFile);
                    }

                    // Stops mid-page on cancel; the caller's loop then sees isCancelled and
                    // requests no further page.
                    if (listener.isCancelled()) {
                        break;
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failed query is only logged, and the batch is returned as filled so far. If no row
            // was read, hasResults stays false and the paging stops.
            log.error("Find obsolete apk failed", e);
        }
        return queryBatch;
    }

    /**
     * 从媒体数据库中拿到缩略图的文件名集合
     */
    public static Set<String> getThumbnailPaths(Context context) {
        final Context appContext = context.getApplicationContext();
        final String[] projection = new String[]{MediaStore.Images.Thumbnails.DATA};
        Set<String> pathSet = new HashSet<>();
        // Reads every thumbnail row with no filter. The set drops duplicate paths and stays empty
        // if the query returns nothing or throws.
        try (Cursor cursor = appContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                String path;
                do {
                    path = cursor.getString(dataIndex);
                    pathSet.add(path);
                    log.debug("Thumbnail path: " + path);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            log.logException(e);
        }

        return pathSet;
    }

    /**
     * 通知媒体数据库扫描指定的文件
     *
     * @param paths   媒体文件路径
     */
    public static void scanMediaPaths(Context context, String... paths) {
        // The scan runs asynchronously with no MIME types given; the callback only logs each path
        // as the scanner finishes it.
        MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                log.debug("Scan completed: " + path);
            }
        });
    }

    /**
     * One page's outcome: whether any row came back, and the id of the last row read, which seeds
     * the next query.
     */
    static final class QueryBatch {

        boolean hasResults = false;
        int lastId;
    }
}
