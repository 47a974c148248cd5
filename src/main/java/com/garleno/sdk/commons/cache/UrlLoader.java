package com.garleno.sdk.commons.cache;

import java.io.IOException;
import java.net.URL;

/**
 * Fetches one value from a URL. The int is the timeout that ResourceCache passes for each URL.
 */
public interface UrlLoader<T> {
    T load(URL url, int i) throws IOException;
}
