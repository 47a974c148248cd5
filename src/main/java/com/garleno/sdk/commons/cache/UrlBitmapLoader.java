/*
 * Downloads and decodes one Bitmap over HTTP for ResourceCache, with the connection wrapped by
 * Firebase Performance monitoring.
 */
package com.garleno.sdk.commons.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UrlBitmapLoader implements UrlLoader<Bitmap> {
    public Bitmap fetchBitmap(URL url, int timeout) throws IOException {
        // The cast limits this to HTTP or HTTPS URLs; a connection of any other kind throws
        // ClassCastException.
        URLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // A timeout of zero or less keeps the connection's default timeouts.
        if (timeout > 0) {
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
        }
        urlConnection.setDoInput(true);
        urlConnection.connect();
        try (InputStream in = urlConnection.getInputStream()) {
            // Returns null when the response is not a decodable image; the stream is closed and
            // the connection disconnected either way.
            return BitmapFactory.decodeStream(in);
        } finally {
            ((HttpURLConnection) urlConnection).disconnect();
        }
    }

    @Override
    public Bitmap load(URL url, int timeout) throws IOException {
        return fetchBitmap(url, timeout);
    }
}
