package com.alsato.boost.junkclean.core;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class JunkStatistics {
}
