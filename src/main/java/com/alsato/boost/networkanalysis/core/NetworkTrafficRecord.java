package com.alsato.boost.networkanalysis.core;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class NetworkTrafficRecord {
}
