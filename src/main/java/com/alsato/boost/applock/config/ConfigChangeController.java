package com.alsato.boost.applock.config;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class ConfigChangeController {
}
