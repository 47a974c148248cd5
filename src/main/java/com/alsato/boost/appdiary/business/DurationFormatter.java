package com.alsato.boost.appdiary.business;

import android.content.Context;

import com.alsato.boost.R;

/**
 * Formats a usage time in ms as hours and minutes, minutes, or seconds under a minute.
 */
public final class DurationFormatter {
    private DurationFormatter() {
    }

    public static String format(Context context, long ms) {
        long seconds = ms / 1000L;
        long hours = seconds / 3600L;
        long minutes = seconds % 3600L / 60L;
        if (hours > 0) {
            return minutes > 0 ? context.getString(R.string.rp, hours) + " " + context.getString(R.string.rq, minutes)
                    : context.getString(R.string.rp, hours);
        }
        if (minutes > 0) {
            return context.getString(R.string.rq, minutes);
        }
        return context.getString(R.string.rr, seconds);
    }
}
