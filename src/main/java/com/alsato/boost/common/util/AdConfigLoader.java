package com.alsato.boost.common.util;

/**
 * Named only by MainApplication's log-class registration; nothing else in the app uses it.
 */
public final class AdConfigLoader {
}
