/*
 * Shows a ProgressDialogFragment from its Builder on a plain AppCompatActivity and walks it from
 * progress to result. setProgress updates the percentage and counter texts. A ShowResultRunnable
 * then replaces the progress line with a result icon and message. The done button removes the
 * fragment.
 */
package com.welvelix.common.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvelix.common.ui.R;
import com.welvelix.common.ui.ResultType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogFragmentTest {

    @Test
    public void showsProgressThenItsResult() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ProgressDialogFragment dialog = new ProgressDialogFragment.Builder(activity)
                .setTitle(R.string.th_btn_submit)
                .setMax(200)
                .setMessage("Backing up")
                .show(activity, "progress");
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.getView();

        dialog.setProgress(37);
        // 37 of 200 is 18.5%, shown as 18%, so the fraction is not rounded half up.
        assertEquals("18%", text(view, R.id.tv_percentage));
        assertEquals("37/200", text(view, R.id.tv_progress_value));
        assertEquals("Backing up", text(view, R.id.tv_message));
        // The done button stays hidden while progress runs.
        assertEquals(View.GONE, view.findViewById(R.id.btn_done).getVisibility());

        // Run directly on the test thread, which is Robolectric's main thread, so the views change
        // without idling.
        new ShowResultRunnable(dialog, "Backup failed", ResultType.FAILED).run();
        ImageView result = view.findViewById(R.id.iv_result);
        assertEquals(View.VISIBLE, result.getVisibility());
        // Checked by the resource the drawable was created from, the failed icon for
        // ResultType.FAILED.
        assertEquals(R.drawable.th_ic_vector_failed, shadowOf(result.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, view.findViewById(R.id.cpb_line).getVisibility());
        assertEquals("Backup failed", text(view, R.id.tv_message));

        view.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the transaction runs, no fragment is left under the tag given to show.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
