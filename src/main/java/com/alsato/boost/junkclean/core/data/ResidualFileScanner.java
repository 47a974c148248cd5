package com.alsato.boost.junkclean.core.data;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class ResidualFileScanner {
}
