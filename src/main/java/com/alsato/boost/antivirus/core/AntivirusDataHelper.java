package com.alsato.boost.antivirus.core;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AntivirusDataHelper {
}
