// Stand-in for Google Tag Manager's Container (play-services-tagmanager is not served here): the
// values of a container, read from the default container the app ships as a JSON object.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    private final JSONObject values;

    Container(JSONObject values) {
        this.values = values;
    }

    /**
     * "" for a key the container does not hold, as Tag Manager answers.
     */
    public String getString(String key) {
        return values.optString(key, "");
    }

    /**
     * 0 for a key the container does not hold or that is no number.
     */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
