package com.alsato.boost.autoboost.core;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AutoBoostManager {
}
