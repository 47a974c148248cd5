package com.alsato.boost.antivirus.ui.adapter;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AntivirusResultAdapter {
}
