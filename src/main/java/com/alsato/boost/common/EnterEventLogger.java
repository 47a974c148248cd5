/*
 * Sends a parameterless analytics event named enter_<entrance>_<functionality>; for example,
 * entrance "home" and functionality "boost" give enter_home_boost.
 */
package com.alsato.boost.common;

import com.welvelix.common.track.AnalyticsTracker;

/**
 * 记录进入事件的统计工具类
 */
public final class EnterEventLogger {

    public static void logEnter(String functionality, String entrance) {
        String eventId = "enter_" + entrance + "_" + functionality;
        AnalyticsTracker.getInstance().sendEvent(eventId, null);
    }
}
