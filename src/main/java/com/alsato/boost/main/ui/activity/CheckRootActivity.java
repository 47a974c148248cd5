/*
 * Shows one centred line saying whether su was found: isRooted probes each listed folder for a
 * file named su, and a single TextView with the matching string is the activity's whole content.
 */
package com.alsato.boost.main.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alsato.boost.R;

import java.io.File;

/**
 * Tells whether the phone is rooted: a su binary in one of the system's binary folders.
 */
public class CheckRootActivity extends AppCompatActivity {
    private static final String[] SU_FOLDERS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/",
            "/vendor/bin/", "/su/bin/"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView resultView = new TextView(this);
        resultView.setGravity(Gravity.CENTER);
        resultView.setText(isRooted() ? R.string.main_root_yes : R.string.main_root_no);
        setContentView(resultView);
    }

    static boolean isRooted() {
        for (String folder : SU_FOLDERS) {
            // Only the file's existence is checked, not whether it can run. The first hit ends the
            // loop, and if no folder has it the result is false.
            if (new File(folder + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
