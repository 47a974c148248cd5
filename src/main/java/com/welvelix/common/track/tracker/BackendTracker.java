/*
 * Turns each event into a JSON object and posts it over HTTP to the configured url on a background
 * thread, logging the response code or the failure.
 */
package com.welvelix.common.track.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.Logger2;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The maker's event backend: posts each event as JSON {"event", "params"} to the url, off the
 * calling thread. With no url (as in this build) events are not sent.
 */
public final class BackendTracker extends BaseTracker {
    private static final Logger2 logger = Logger2.createLogger(BackendTracker.class);
    private final String url;
    /**
     * One worker thread, so posts go out one at a time in the order sendEvent was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public BackendTracker(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public void sendEvent(final String eventName, final Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            logger.debug("No backend url, event not sent: " + eventName);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("event", eventName);
                    // Null params leave the params key out of the body rather than sending an
                    // empty object.
                    if (params != null) {
                        body.put("params", new JSONObject(params));
                    }
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    // Closing the stream finishes the body before getResponseCode waits for the
                    // server's reply.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    logger.debug("Backend event " + eventName + ": " + connection.getResponseCode());
                } catch (Exception e) {
                    logger.warn("Fail to send event " + eventName, e);
                } finally {
                    if (connection != null) {
                        // Released in finally so a failed post does not keep the connection open.
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
