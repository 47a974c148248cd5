/*
 * Stand-in for the outside antivirus engine SDK, which is not served here: the scan callback.
 */
package com.alsato.boost.common.avengine.core.data;

/**
 * Told of each item a scan checks, on the scanning thread.
 */
public interface AvScanListener {
    /**
     * @param index  0-based index of the item just checked
     * @param total  number of items this scan checks
     * @param target the package name, file path or setting checked
     * @param result the threat found in it, or null when it is clean
     */
    void onItemScanned(int index, int total, String target, AvScanResult result);
}
