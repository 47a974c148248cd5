/*
 * Uploads a single log record to a configured endpoint. It gathers device details from
 * DeviceInfoProvider, builds a LogRequestBody, serializes it to JSON and POSTs it through
 * HttpRequest, handing the outcome to the given listener.
 */
package com.garleno.sdk.nativeads.log;

import android.util.Log;

import com.garleno.sdk.commons.net.HttpRequest;
import com.garleno.sdk.commons.net.HttpResponseListener;
import com.garleno.sdk.nativeads.DeviceInfoProvider;

public class LogSender {

    /**
     * Fixed per instance, so every send posts to this URL.
     */
    private final String endpointUrl;

    public LogSender(String endpointUrl) {
        this.endpointUrl = endpointUrl;
    }

    /**
     * skipFetchingAdd goes straight to getCachedAdvertisingId. Any Exception from building, serializing or
     * sending is caught and only logged, so nothing reaches the caller. A failure before execute()
     * may leave the listener uncalled.
     */
    public void send(String accessToken, boolean skipFetchingAdd, DeviceInfoProvider deviceInfoProvider,
                     String tag, String message, Throwable t, HttpResponseListener httpResponseListener) {
        try {
            // Log.getStackTraceString accepts a null throwable, so a message sent without an
            // exception still builds a body.
            LogRequestBody requestBody = new LogRequestBody(
                    accessToken,
                    "Android",
                    deviceInfoProvider.getCachedAdvertisingId(skipFetchingAdd),
                    deviceInfoProvider.getDeviceModel(),
                    Integer.toString(deviceInfoProvider.getOsVersion()),
                    deviceInfoProvider.getDeviceType().name(),
                    "1.0",
                    System.currentTimeMillis(),
                    tag,
                    message,
                    Log.getStackTraceString(t)
            );
            // The request uses a 15000 ms timeout and a JSON content type, and execute() performs
            // the POST whose result goes to httpResponseListener.
            new HttpRequest.Builder(endpointUrl)
                    .listener(httpResponseListener)
                    .timeout(15000)
                    .method(HttpRequest.HttpMethod.POST)
                    .header("Content-Type", "application/json")
                    .body(requestBody.toJson()).build().execute();
        } catch (Exception e) {
            Log.e("LogSender", "Failed sending log info", e);
        }
    }
}
