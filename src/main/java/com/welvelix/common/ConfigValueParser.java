/*
 * Converts trimmed config strings into booleans, longs, strings, string arrays, integer ranges,
 * percentages and key/time pairs, returning a default, null or -1 instead of throwing. One
 * instance holds the user's random number and the source name. parseBoolean sends percentage
 * strings through parsePercentage and compares the result with that number, so one config value
 * gives the same answer for the same user. Failed boolean, long, JSON array and range parses are
 * logged as warnings.
 */
package com.welvelix.common;

import android.text.TextUtils;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns config strings into typed values. A percentage ("30%") stands for the share of users it
 * applies to: it holds for this user when the user's random number (0-99) is below it.
 */
public final class ConfigValueParser {
    private static final Logger2 logger = Logger2.createLogger(ConfigValueParser.class);

    /**
     * Fixed for the life of the parser, so every percentage check on this instance compares
     * against the same number.
     */
    private final int userRandomNumber;
    private final String sourceName;

    public ConfigValueParser(int userRandomNumber, String sourceName) {
        this.userRandomNumber = userRandomNumber;
        this.sourceName = sourceName;
    }

    public int getUserRandomNumber() {
        return userRandomNumber;
    }

    public boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * "yes"/"true" and "no"/"false" (any case), or a percentage of users; else the default.
     */
    public boolean parseBoolean(String value, boolean defaultValue) {
        if (isBlank(value)) {
            return defaultValue;
        }
        String trimmed = value.trim();
        if ("yes".equalsIgnoreCase(trimmed) || "true".equalsIgnoreCase(trimmed)) {
            return true;
        }
        if ("no".equalsIgnoreCase(trimmed) || "false".equalsIgnoreCase(trimmed)) {
            return false;
        }
        // Only values ending in "%" count as percentages here; a bare "30" falls through to the
        // warning. With userRandomNumber 25, "30%" gives true and "20%" gives false. "0%" is false
        // for every user and "100%" is true for any number from 0 to 99. "150%" makes
        // parsePercentage return -1, so the default is returned.
        if (trimmed.endsWith("%")) {
            int percentage = parsePercentage(trimmed);
            return percentage >= 0 ? userRandomNumber < percentage : defaultValue;
        }
        logger.warn("Unknown boolean value: " + value + ", source: " + sourceName);
        return defaultValue;
    }

    public long parseLong(String value) {
        return parseLong(value, 0L);
    }

    public long parseLong(String value, long defaultValue) {
        if (isBlank(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            logger.warn("Not a number: " + value + ", source: " + sourceName);
            return defaultValue;
        }
    }

    public String parseString(String value) {
        return value == null ? null : value.trim();
    }

    /**
     * "a|b|c" or a JSON array ["a", "b"]; null when blank.
     */
    public String[] parseStringArray(String value) {
        if (isBlank(value)) {
            return null;
        }
        String trimmed = value.trim();
        // Any value starting with "[" is read as JSON only; if that parse fails the result is
        // null, with no fallback to the pipe form.
        if (trimmed.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(trimmed);
                String[] items = new String[array.length()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = array.getString(i).trim();
                }
                return items;
            } catch (JSONException e) {
                logger.warn("Bad JSON array: " + value);
                return null;
            }
        }
        // The pipe is escaped because split takes a regex. "a| b |c" gives ["a","b","c"]. An inner
        // empty entry, as in "a||b", stays as "", but split drops trailing empty entries, so
        // "a|b|" gives two items.
        String[] items = trimmed.split("\\|");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    /**
     * "lo-hi", both ends inclusive; null when not a range.
     */
    public Pair<Integer, Integer> parseRange(String value) {
        if (isBlank(value)) {
            return null;
        }
        // Splitting on every "-" means a negative end such as "-5-10" gives three parts and
        // returns null. Nothing checks that lo is not above hi.
        String[] ends = value.trim().split("-");
        if (ends.length != 2) {
            return null;
        }
        try {
            return new Pair<>(Integer.parseInt(ends[0].trim()), Integer.parseInt(ends[1].trim()));
        } catch (NumberFormatException e) {
            logger.warn("Bad range: " + value);
            return null;
        }
    }

    /**
     * "30%" or "30" gives 30; -1 when it is no percentage.
     */
    public int parsePercentage(String value) {
        if (isBlank(value)) {
            return -1;
        }
        String trimmed = value.trim();
        if (trimmed.endsWith("%")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
        }
        try {
            int percentage = Integer.parseInt(trimmed);
            // Out-of-range numbers such as "101" or "-1" come back as -1, the same as unparsable
            // text.
            return percentage >= 0 && percentage <= 100 ? percentage : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * "key:time" gives (key, time); null when malformed.
     */
    public Pair<String, Long> parseKeyTimeValuePair(String value) {
        if (isBlank(value)) {
            return null;
        }
        // Splits at the first colon, so "a:1:2" fails the number parse and returns null. A leading
        // colon (index 0) or no colon at all also returns null.
        int colon = value.indexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            return new Pair<>(value.substring(0, colon).trim(), Long.parseLong(value.substring(colon + 1).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
