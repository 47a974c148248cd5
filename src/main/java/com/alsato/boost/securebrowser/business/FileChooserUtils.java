package com.alsato.boost.securebrowser.business;

import android.app.Activity;
import android.content.Intent;

/**
 * Lets the user pick a file for a page's upload field; the result comes back under request 3.
 */
public final class FileChooserUtils {
    private FileChooserUtils() {
    }

    public static void openFileChooser(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, 3);
    }
}
