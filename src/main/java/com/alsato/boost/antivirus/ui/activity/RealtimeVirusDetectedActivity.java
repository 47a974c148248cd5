package com.alsato.boost.antivirus.ui.activity;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class RealtimeVirusDetectedActivity {
}
