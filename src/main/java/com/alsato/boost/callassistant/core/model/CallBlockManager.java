package com.alsato.boost.callassistant.core.model;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class CallBlockManager {
}
