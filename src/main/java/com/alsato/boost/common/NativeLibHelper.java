/*
 * Turns a Base64 string into text. It decodes the string, passes the bytes to the native func1
 * from the alsato library and reads the result as UTF-8. Empty input, a null context or a null
 * native result each end in null rather than an exception.
 */
package com.alsato.boost.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.welvelix.common.Logger2;

import java.io.UnsupportedEncodingException;

public class NativeLibHelper {
    private static final Logger2 LOG;

    static {
        // The library is loaded in the static block before LOG is set, so a failed load stops
        // class initialisation and no method here can run.
        System.loadLibrary("alsato");
        LOG = Logger2.createLogger(NativeLibHelper.class);
    }

    public static String decryptBase64String(Context context, String base64String) {
        if (TextUtils.isEmpty(base64String)) {
            return null;
        }
        // Base64.decode throws IllegalArgumentException on malformed input, and that is not caught
        // here.
        return decryptToString(context, Base64.decode(base64String, Base64.NO_PADDING | Base64.NO_WRAP));
    }

    private static String decryptToString(Context context, byte[] data) {
        if (context == null || data == null) {
            return null;
        }
        // The length is passed apart from the array; here it is always the full array length.
        byte[] decryptedData = func1(context, data, data.length);
        if (decryptedData == null) {
            return null;
        }
        try {
            return new String(decryptedData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.error(e);
            return null;
        }
    }

    public static native byte[] func1(Context context, byte[] data, int length);
}
