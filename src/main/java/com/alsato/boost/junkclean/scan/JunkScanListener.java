package com.alsato.boost.junkclean.scan;

import com.alsato.boost.junkclean.model.JunkFile;

/**
 * Receives the files of a junk scan while it runs; a scan stops once isCancelled is true.
 */
public interface JunkScanListener {
    boolean isCancelled();

    void onJunkFound(JunkFile junkFile);
}
