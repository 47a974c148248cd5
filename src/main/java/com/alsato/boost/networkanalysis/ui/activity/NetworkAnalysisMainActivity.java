package com.alsato.boost.networkanalysis.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The feature screen the home screen opens; its feature fills it in.
 */
public class NetworkAnalysisMainActivity extends AppCompatActivity {
}
