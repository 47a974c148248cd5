/*
 * Follows redirects by hand. fetch sends a GET with automatic redirects off and passes itself as
 * the listener. onResponse then either forwards the response to the wrapped listener or resolves
 * the Location header and calls fetch again with one fewer redirect allowed. The url, timeout and
 * remaining count are overwritten by each fetch, so one instance drives one chain at a time.
 */
package com.garleno.sdk.commons.net;

import java.net.MalformedURLException;
import java.net.URL;

public class RedirectFollower implements HttpResponseListener {

    private final HttpResponseListener listener;
    private int redirectsLeft;
    private int timeoutMillis;
    private String url;

    public RedirectFollower() {
        this(new NoOpResponseListener());
    }

    public RedirectFollower(final HttpResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(HttpResponse response) {
        int status = response.getStatusCode();
        // 200 and 204 are passed on directly; other statuses not listed are also passed on
        // unchanged through the default branch.
        switch (status) {
            case 200:
            case 204:
                listener.onResponse(response);
                break;
            case 301:
            case 302:
            case 303:
            case 307:
                String redirectUrl = response.getHeaders().get("Location");
                if (redirectUrl != null) {
                    // A Location that starts with "market" is not fetched; it is reported as a 200
                    // carrying the redirect's body and headers.
                    if (redirectUrl.toLowerCase().startsWith("market")) { // ignore redirect to market uri scheme
                        listener.onResponse(new HttpResponse(200, response.getBody(), response.getHeaders()));
                    } else if (redirectsLeft > 0) {
                        URL base;
                        try {
                            base = new URL(url);
                            URL next = new URL(base, redirectUrl); // Resolve against the current URL.
                            redirectUrl = next.toString();
                        } catch (MalformedURLException e) {
                            listener.onError(e);
                            return;
                        }
                        // With fetch(url, t, 2), the first redirect continues with 1 left, the
                        // second with 0, and a third reports "Too many redirects".
                        fetch(redirectUrl, timeoutMillis, redirectsLeft - 1);
                    } else {
                        listener.onError(new Exception("Too many redirects"));
                    }
                } else {
                    // A redirect status with no Location header is passed on unchanged.
                    listener.onResponse(response);
                }
                break;
            default:
                listener.onResponse(response);
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        listener.onError(e);
    }

    public void fetch(String url, int timeoutMillis, int maxNumberOfRedirects) {
        redirectsLeft = maxNumberOfRedirects;
        this.timeoutMillis = timeoutMillis;
        this.url = url;
        new HttpRequest.Builder(url)
                .timeout(timeoutMillis)
                .followRedirects(false)
                .method(HttpRequest.HttpMethod.GET)
                .listener(this)
                .build()
                .execute();
    }
}
