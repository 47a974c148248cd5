/*
 * Collects one request's settings through Builder. On execute, it hands them to a LoadAsyncHttp
 * task, which forwards the task's outcome to the configured HttpResponseListener. The defaults are
 * GET, no timeout override, redirects followed and a listener that ignores results.
 */
package com.garleno.sdk.commons.net;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Asynchronous HTTP request, configured through {@link Builder}
 */
public class HttpRequest {

    private String url;
    /**
     * The no-op default lets callers skip setting a listener.
     */
    private HttpResponseListener listener = NoOpResponseListener.NO_OP;
    private HttpMethod method = HttpMethod.GET;
    /**
     * 0 means no timeout is set on the connection.
     */
    private int timeoutMillis = 0;
    private boolean followRedirects = true;
    private Map<String, String> queryParams = new HashMap<String, String>();
    private Map<String, String> headerParams = new HashMap<String, String>();
    private String body;

    private HttpRequest() {
    }

    public void execute() {
        // A new task is created on each call because an AsyncTask runs only once. The thread pool
        // executor lets requests run in parallel instead of in serial order.
        new LoadAsyncHttp(listener, method, url, queryParams, headerParams, body, timeoutMillis, followRedirects)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static enum HttpMethod {POST, GET}

    static class LoadAsyncHttp extends HttpAsyncTask {

        private final HttpResponseListener httpResponseListener;

        LoadAsyncHttp(HttpResponseListener httpResponseListener, HttpMethod httpMethod, String urlStr,
                      Map<String, String> queryParams, Map<String, String> headerParams, String body,
                      int timeoutMillis, boolean httpFollowRedirectsAllowed) {
            super(httpMethod, urlStr, queryParams, headerParams, body, timeoutMillis, httpFollowRedirectsAllowed);
            this.httpResponseListener = httpResponseListener;
        }

        @Override
        protected void onError(Exception error) {
            httpResponseListener.onError(error);
        }

        @Override
        protected void onRequestEnded(HttpResponse response) {
            httpResponseListener.onResponse(response);
        }
    }

    public static class Builder {

        private HttpRequest request;

        public Builder(String url) {
            request = new HttpRequest();
            request.url = url;
        }

        public Builder timeout(int timeoutMillis) {
            request.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder method(HttpMethod httpMethod) {
            request.method = httpMethod;
            return this;
        }

        public Builder listener(HttpResponseListener listener) {
            request.listener = listener;
            return this;
        }

        public Builder body(String body) {
            request.body = body;
            return this;
        }

        public Builder header(String header, String value) {
            // Setting the same header name again replaces the earlier value.
            request.headerParams.put(header, value);
            return this;
        }

        public Builder followRedirects(boolean followRedirects) {
            request.followRedirects = followRedirects;
            return this;
        }

        public HttpRequest build() {
            HttpRequest request = this.request;
            // The built request is handed over and the builder restarts with defaults and no URL,
            // so later builder calls cannot change the returned request.
            this.request = new HttpRequest();
            return request;
        }

    }
}
