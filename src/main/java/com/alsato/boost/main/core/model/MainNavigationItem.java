package com.alsato.boost.main.core.model;

/**
 * Registered with Logger2 at start-up; its members come with the feature that uses it.
 */
public class MainNavigationItem {
}
