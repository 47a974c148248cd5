package com.alsato.boost.junkclean.util;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class JunkCleanConfig {
}
