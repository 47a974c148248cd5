package com.alsato.boost.batterysaver.util;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class BatterySaverConfig {
}
