/*
 * Ignores both callbacks; NO_OP is the shared instance HttpRequest uses as its default.
 */
package com.garleno.sdk.commons.net;

public class NoOpResponseListener implements HttpResponseListener {
    public static final HttpResponseListener NO_OP = new NoOpResponseListener();

    @Override
    public void onResponse(HttpResponse response) {}

    @Override
    public void onError(Exception e) {}
}
