package com.welvelix.common.util;

import android.content.Context;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.util.Locale;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isRtlLayout(Context context) {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
                == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Short vibration confirming a long press; without the permission or a vibrator nothing
     * happens.
     */
    public static void performLongClickFeedback(Context context) {
        android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        try {
            vibrator.vibrate(20);
        } catch (SecurityException e) {
            // No VIBRATE permission: no feedback.
        }
    }
}
