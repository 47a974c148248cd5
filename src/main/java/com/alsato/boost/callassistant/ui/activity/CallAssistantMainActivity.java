package com.alsato.boost.callassistant.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The feature screen the home screen opens; its feature fills it in.
 */
public class CallAssistantMainActivity extends AppCompatActivity {
}
