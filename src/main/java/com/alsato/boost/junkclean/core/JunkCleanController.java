/*
 * A singleton on the application context that deletes each listed path, measures what actually
 * left the storage, and adds the total to JunkCleanSettings before returning it.
 */
package com.alsato.boost.junkclean.core;

import android.content.Context;

import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.model.JunkFile;
import com.welvelix.common.Logger2;
import com.welvelix.common.util.FileHelper;

import java.io.File;
import java.util.List;

/**
 * Deletes junk files and folders and adds the freed bytes to the cleaned total.
 */
public class JunkCleanController {
    private static final Logger2 log = Logger2.createLogger(JunkCleanController.class);
    private static JunkCleanController instance;

    private final Context context;

    private JunkCleanController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized JunkCleanController getInstance(Context context) {
        if (instance == null) {
            // The first caller's context decides; later contexts are ignored, and only its
            // application context is kept.
            instance = new JunkCleanController(context);
        }
        return instance;
    }

    /**
     * Returns the bytes freed; a file that can't be deleted is logged and not counted.
     */
    public long clean(List<JunkFile> junkFiles) {
        long cleanedSize = 0;
        for (JunkFile junkFile : junkFiles) {
            File file = new File(junkFile.path);
            // The size is read from disk before deleting, because nothing can be measured once the
            // path is gone; JunkFile.size is not used.
            long size = JunkSizeCalculator.getSize(file);
            FileHelper.delete(file);
            if (file.exists()) {
                log.error("Delete junk failed: " + junkFile.path);
                // A partial delete counts only what went: a 10 MB folder with 3 MB left afterwards
                // adds 7 MB.
                size -= JunkSizeCalculator.getSize(file);
            }
            cleanedSize += size;
        }
        JunkCleanSettings.addCleanedJunkSize(context, cleanedSize);
        return cleanedSize;
    }
}
