// Stand-in for the MoPub SDK's MoPubLog (the SDK is not served here): its log levels.
package com.mopub.common.logging;

public final class MoPubLog {

    private MoPubLog() {
    }

    public enum LogLevel {
        DEBUG
    }
}
