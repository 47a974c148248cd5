package com.alsato.boost.batterysaver.core;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class HibernateManager {
}
