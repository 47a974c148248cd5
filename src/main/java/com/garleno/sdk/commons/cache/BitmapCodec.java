/*
 * Lets a ValueCodec-based cache such as DiskLruCache keep Bitmaps as image files. write compresses
 * a bitmap into a file, read decodes it back, and sizeOf reports its in-memory byte count; format
 * and quality are fixed for each instance.
 */
package com.garleno.sdk.commons.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapCodec implements ValueCodec<Bitmap> {
    private Bitmap.CompressFormat format;
    private int quality;

    /**
     * Defaults to lossless PNG, for which the quality value has no effect.
     */
    public BitmapCodec() {
        this.format = Bitmap.CompressFormat.PNG;
        this.quality = 100;
    }

    public BitmapCodec(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public long sizeOf(Bitmap value) {
        // Counts decoded pixel memory, not the compressed file length, so a budget measured with
        // this is larger than the bytes actually on disk.
        return value.getByteCount();
    }

    public Bitmap readBitmap(File file) {
        // BitmapFactory returns null when the file is missing or cannot be decoded, which
        // DiskLruCache.get passes on and ResourceCache treats as a miss.
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Override
    public Bitmap read(File file) {
        return readBitmap(file);
    }

    /**
     * Returns the result of compress, so a failed compression reports false. The stream is closed even if
     * compression throws.
     */
    @Override
    public boolean write(File file, Bitmap value) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return value.compress(this.format, this.quality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
