package com.alsato.boost.batterysaver.model;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class BatterySaverAppInfo {
}
