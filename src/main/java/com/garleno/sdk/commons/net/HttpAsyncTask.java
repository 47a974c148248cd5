/*
 * Runs one blocking HTTP exchange on an AsyncTask background thread and delivers the outcome on
 * the main thread. doInBackground builds the URL, configures and sends the request, and reads the
 * status, headers and body into an HttpResponse. Any exception is caught and returned as the right
 * side of an Either instead. onPostExecute switches on that side and calls onRequestEnded or
 * onError, which are empty hooks for subclasses to override. All settings are fixed when the task
 * is constructed.
 */
package com.garleno.sdk.commons.net;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.garleno.sdk.commons.lang.Either;
import com.garleno.sdk.commons.map.QueryEncoder;
import com.garleno.sdk.commons.net.HttpRequest.HttpMethod;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

class HttpAsyncTask extends AsyncTask<Void, Void, Either<HttpResponse, Exception>> {
    private final String urlStr;
    private final HttpMethod httpMethod;
    private final Map<String, String> queryParams;
    private final Map<String, String> headerParams;
    private final String body;
    private final int timeoutMillis;
    private final boolean isFollowRedirects;

    HttpAsyncTask(HttpMethod httpMethod, String urlStr, Map<String, String> queryParams,
                  Map<String, String> headerParams, String body,
                  int timeoutMillis, boolean isFollowRedirects) {
        this.httpMethod = httpMethod;
        this.urlStr = urlStr;
        this.body = body;
        this.queryParams = queryParams;
        this.headerParams = headerParams;
        this.timeoutMillis = timeoutMillis;
        this.isFollowRedirects = isFollowRedirects;
    }


    /**
     * Each header name keeps a single value; for a repeated header, getHeaderField returns the
     * last one.
     */
    private Map<String, String> getFlatHeaderParams(URLConnection connection) {
        final Map<String, String> result = new HashMap<String, String>();
        for (String key : connection.getHeaderFields().keySet()) {
            result.put(key, connection.getHeaderField(key));
        }
        return result;
    }

    @Override
    protected Either<HttpResponse, Exception> doInBackground(Void... voids) {
        try {
            String actualUrl = urlStr;
            // The query string is appended after "?", so urlStr must not already contain a query.
            if (queryParams.size() > 0) {
                actualUrl += "?" + QueryEncoder.encode(queryParams);
            }
            // The Firebase Performance wrapper records network metrics. The cast assumes an http
            // or https URL.
            final HttpURLConnection connection =
                    (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(actualUrl).openConnection());
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(isFollowRedirects);
            // A zero or negative timeout leaves the connection's own defaults in place;
            // HttpRequest passes 0 unless one is set.
            if (timeoutMillis > 0) {
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
            }
            for (Map.Entry<String, String> headerParamEntry : headerParams.entrySet()) {
                connection.setRequestProperty(headerParamEntry.getKey(), headerParamEntry.getValue());
            }
            connection.setDoInput(true);
            // Any method other than POST is sent as GET, and a body is written only for POST with
            // a non-null body.
            if (httpMethod == HttpMethod.POST) {
                connection.setRequestMethod("POST");
                if (body != null) {
                    connection.setDoOutput(true);
                    DataOutputStream writer = null;
                    try {
                        writer = new DataOutputStream(connection.getOutputStream());
                        // writeBytes sends only the low byte of each char, so the body goes out as
                        // one byte per character.
                        writer.writeBytes(body);
                        writer.flush();
                    } finally {
                        if (writer != null) {
                            // The stream is closed even when writing fails; the exception then
                            // reaches the outer catch.
                            writer.close();
                        }
                    }
                }
            } else {
                connection.setRequestMethod("GET");
            }
            // Reading the header fields makes the connection send the request and receive the
            // response headers before the status is read.
            final Map<String, String> flatHeaders = getFlatHeaderParams(connection);
            final int statusCode = connection.getResponseCode();
            BufferedReader bufferedReader = null;
            StringBuilder responseEntityString = new StringBuilder();
            try {
                final InputStream inputStream;
                // For 4xx and 5xx responses getInputStream throws, so the body comes from
                // getErrorStream instead; for example, a 404 page is read here. getErrorStream can
                // return null, which is checked below.
                if (statusCode >= 400 && statusCode < 600) {
                    inputStream = connection.getErrorStream();
                } else {
                    inputStream = connection.getInputStream();
                }
                if (inputStream != null) {
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                }
                String line;
                // readLine drops line terminators, so a body "a\nb" is stored as "ab".
                while (bufferedReader != null && (line = bufferedReader.readLine()) != null) {
                    responseEntityString.append(line);
                }
            } finally {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            }
            // Any completed exchange counts as success, including error status codes.
            return Either.left(new HttpResponse(statusCode, responseEntityString.toString(), flatHeaders));
        } catch (Exception e) {
            // Malformed URLs, timeouts and I/O failures all end up here instead of propagating.
            return Either.right(e);
        }
    }

    protected void onError(Exception error) {
        // Overridden by subclasses
    }

    @Override
    protected void onPostExecute(Either<HttpResponse, Exception> result) {
        switch (result.getSide()) {
            case Left:
                onRequestEnded(result.getLeft());
                break;
            case Right:
                onError(result.getRight());
                break;
        }
    }

    protected void onRequestEnded(HttpResponse response) {
        // Overridden by subclasses
    }
}
