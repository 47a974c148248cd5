package com.alsato.boost.junkclean.core.model;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class JunkAppCache {
}
