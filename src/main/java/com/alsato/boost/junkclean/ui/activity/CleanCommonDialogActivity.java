package com.alsato.boost.junkclean.ui.activity;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class CleanCommonDialogActivity {
}
