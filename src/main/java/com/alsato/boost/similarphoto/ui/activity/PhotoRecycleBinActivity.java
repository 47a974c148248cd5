package com.alsato.boost.similarphoto.ui.activity;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class PhotoRecycleBinActivity {
}
