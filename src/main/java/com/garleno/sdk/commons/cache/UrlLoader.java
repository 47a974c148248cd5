package com.garleno.sdk.commons.cache;

import java.io.IOException;
import java.net.URL;

/**
 * Fetches one value from a URL, within the timeout that ResourceCache passes for each URL.
 */
public interface UrlLoader<T> {
    T load(URL url, int timeout) throws IOException;
}
