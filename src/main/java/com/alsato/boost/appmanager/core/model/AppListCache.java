package com.alsato.boost.appmanager.core.model;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AppListCache {
}
