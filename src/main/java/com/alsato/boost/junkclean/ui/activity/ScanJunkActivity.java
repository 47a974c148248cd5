package com.alsato.boost.junkclean.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The feature screen the home screen opens; its feature fills it in.
 */
public class ScanJunkActivity extends AppCompatActivity {
}
