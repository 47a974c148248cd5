package com.alsato.boost.chargemonitor.battery;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class DebugLogger {
}
