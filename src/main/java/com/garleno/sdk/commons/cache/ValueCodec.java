/*
 * Converts cache values to and from files and reports each value's size for budget accounting.
 */
package com.garleno.sdk.commons.cache;

import java.io.File;
import java.io.IOException;

public interface ValueCodec<V> {
    boolean write(File file, V value) throws IOException;

    V read(File file);

    long sizeOf(V value);
}
