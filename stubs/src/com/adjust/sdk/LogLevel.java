// Stand-in for the Adjust SDK's LogLevel (the SDK is not served here).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, WARN
}
