package com.alsato.boost.clipboardmanager.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The feature screen the home screen opens; its feature fills it in.
 */
public class ClipboardManagerActivity extends AppCompatActivity {
}
