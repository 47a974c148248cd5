/*
 * Fits the upgrade screen's banner text to the screen. It estimates the text width, and repeats
 * the string three times with middle dots between them only when that estimate plus padding fits
 * within the screen width.
 */
package com.alsato.boost.main.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.alsato.boost.R;
import com.welvelix.common.util.DimensionUtils;
import com.welvelix.common.util.NetworkUtils;
import com.welvelix.license.ui.upgrade.LicenseUpgradeActivity;

public class FCLicenseUpgradeActivity extends LicenseUpgradeActivity {

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView bookmarkTextView = (TextView) findViewById(R.id.x_);

        String bookmarkText = getString(R.string.r3);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width is estimated as characters × density × 48. For example, 10 characters at density 2
        // give 960 px. Adding 20 dp of padding (40 px) makes 1000 px, which is wider than a 720 px
        // screen, so the single text is used.
        float textWidth = bookmarkText.length() * displayMetrics.density * 3f * 16f;

        float bookmarkHorizontalPadding = DimensionUtils.dpToPx(this, 20f);
        float requiredWidth = textWidth + bookmarkHorizontalPadding;
        int displayWidth = NetworkUtils.getScreenSize(this).x;

        if (requiredWidth > displayWidth) {
            bookmarkTextView.setText(bookmarkText);
        } else {
            bookmarkText += " \u00b7 " + bookmarkText + " \u00b7 " + bookmarkText;
            bookmarkTextView.setText(bookmarkText);
        }
    }
}
