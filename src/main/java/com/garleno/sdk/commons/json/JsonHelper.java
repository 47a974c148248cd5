/*
 * Reads optional values from org.json objects. Each opt method checks has(name) before calling the
 * getter that would throw, so a missing key gives null or the caller's default. A key that is
 * present but holds the wrong type can still throw JSONException.
 */
package com.garleno.sdk.commons.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    public static Integer optInteger(JSONObject json, String name) throws JSONException {
        if (json.has(name)) {
            return json.getInt(name);
        }
        return null;
    }

    public static String optString(JSONObject json, String name, String defaultString) throws JSONException {
        if (json.has(name)) {
            return json.getString(name);
        }
        return defaultString;
    }

    public static String[] toStringArray(JSONArray list) throws JSONException {
        // The array is sized from the JSON length and filled index by index, so element order is
        // kept.
        final String[] result = new String[list.length()];
        for(int i = 0; i < list.length(); i++) {
            result[i] = list.getString(i);
        }
        return result;
    }

    public static String[] optStringArray(JSONObject json, String name, String[] defaultArray) throws JSONException {
        if (json.has(name)) {
            return toStringArray(json.getJSONArray(name));
        }
        return defaultArray;
    }

    public static Float optFloat(JSONObject json, String name) throws JSONException {
        if (json.has(name)) {
            // The value is read as a double and narrowed to float, which loses precision; for
            // example 1.0000000001 becomes 1.0f.
            return new Double(json.getDouble(name)).floatValue();
        }
        return null;
    }

    public static String optStringOrNull(JSONObject json, String name) throws JSONException {
        return optString(json, name, (String) null);
    }

}
