package com.alsato.boost.chargemonitor.model;

import android.media.Ringtone;
import android.net.Uri;

/**
 * A ringtone the overcharge alert can play.
 */
public class RingtoneItem {
    public Uri uri;
    public String title;
    public Ringtone ringtone;
}
