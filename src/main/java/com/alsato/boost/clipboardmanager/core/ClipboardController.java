package com.alsato.boost.clipboardmanager.core;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class ClipboardController {
}
