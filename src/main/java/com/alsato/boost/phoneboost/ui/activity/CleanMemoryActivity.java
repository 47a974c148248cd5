package com.alsato.boost.phoneboost.ui.activity;

import android.app.Activity;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import java.util.List;

/**
 * The memory clean screen; its feature fills it in.
 */
public class CleanMemoryActivity extends AppCompatActivity {

    /**
     * Opens the memory clean for the given apps; showAnimation asks for the full clean animation.
     */
    public static void start(Activity activity, List<?> apps, boolean showAnimation) {
        Intent intent = new Intent(activity, CleanMemoryActivity.class);
        intent.putExtra("show_animation", showAnimation);
        activity.startActivity(intent);
    }
}
