/*
 * Models the JSON body of a log upload: device and SDK details plus a list of log entries, each
 * with a level, time, tag, message and exception text. JsonSerializer writes each @JsonName field
 * under its given key. The constructor builds the list with exactly one entry, so each body
 * carries a single log record.
 */
package com.garleno.sdk.nativeads.log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import com.garleno.sdk.commons.json.JsonName;
import com.garleno.sdk.commons.json.JsonSerializer;

class LogRequestBody {

    @JsonName(name = "accessToken")
    private final String accessToken;

    @JsonName(name = "deviceOs")
    private final String deviceOs;

    @JsonName(name = "deviceId")
    private final String deviceId;

    @JsonName(name = "deviceModel")
    private final String deviceModel;

    @JsonName(name = "deviceOsVersion")
    private final String deviceOsVersion;

    @JsonName(name = "deviceType")
    private final String deviceType;

    @JsonName(name = "sdkVersion")
    private final String sdkVersion;

    @JsonName(name = "logs")
    private List<LogEntry> logs;

    LogRequestBody(String accessToken, String deviceOs, String deviceId,
                   String deviceModel, String deviceOsVersion, String deviceType, String sdkVersion,
                   long logDate, String tag, String message, String exception) {
        this.accessToken = accessToken;
        this.deviceOs = deviceOs;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.deviceOsVersion = deviceOsVersion;
        this.deviceType = deviceType;
        this.sdkVersion = sdkVersion;
        // Capacity 1 matches the single entry added next.
        this.logs = new ArrayList<LogEntry>(1);
        this.logs.add(new LogEntry(logDate, tag, message, exception));
    }

    /**
     * Any JSONException from the serializer propagates to the caller.
     */
    String toJson() throws JSONException {
        return JsonSerializer.toJson(this);
    }

    public static class LogEntry {

        @JsonName(name = "level")
        private final String level;

        /**
         * Set from the caller's value; LogSender passes System.currentTimeMillis(), which is
         * milliseconds since the epoch.
         */
        @JsonName(name = "logDate")
        private final long logDate;

        @JsonName(name = "tag")
        private final String tag;

        @JsonName(name = "message")
        private final String message;

        @JsonName(name = "exception")
        private final String exception;

        LogEntry(long logDate, String tag, String message, String exception) {
            // Every entry is reported at the fixed level "Assert", whatever its content.
            this.level = "Assert";
            this.logDate = logDate;
            this.tag = tag;
            this.message = message;
            this.exception = exception;
        }
    }
}
