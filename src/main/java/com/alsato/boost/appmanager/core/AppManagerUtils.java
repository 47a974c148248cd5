package com.alsato.boost.appmanager.core;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AppManagerUtils {
}
