package com.alsato.boost.main.service;

/**
 * Registered with Logger2 at start-up; it becomes a service when its feature lands.
 */
public class FCAccessibilityService {
}
