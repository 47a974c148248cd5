/*
 * Receives either a finished response or the failure of a request.
 */
package com.garleno.sdk.commons.net;

public interface HttpResponseListener {
    public void onResponse(HttpResponse response);

    public void onError(Exception e);
}
