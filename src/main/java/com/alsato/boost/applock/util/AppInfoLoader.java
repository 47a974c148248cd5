package com.alsato.boost.applock.util;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AppInfoLoader {
}
