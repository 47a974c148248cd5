/*
 * Shows one scan stage as an icon and a number. Starting reveals the number and pulses the icon's
 * alpha, finishing stops the pulse and marks the icon selected, and callers set the number as
 * items are checked. The child views are looked up after inflation, so every other method needs
 * onFinishInflate to have run first.
 */
package com.alsato.boost.antivirus.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.R;

/**
 * One scan stage: its icon pulses while the stage runs, and its number counts the items checked.
 */
public class ScanItemView extends LinearLayout {
    private ImageView iconView;
    private TextView numView;
    private ObjectAnimator pulseAnimator;

    public ScanItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.antivirus_scan_item_icon);
        numView = findViewById(R.id.antivirus_scan_item_num);
    }

    public void startAnimation() {
        numView.setVisibility(View.VISIBLE);
        // Fades the icon from full to 30% opacity and back, each way taking 500 ms, repeating
        // until cancelled.
        pulseAnimator = ObjectAnimator.ofFloat(iconView, View.ALPHA, 1f, 0.3f);
        pulseAnimator.setDuration(500);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.start();
    }

    public void finishAnimation() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        // Reset because cancel leaves the icon at whatever opacity the pulse had reached.
        iconView.setAlpha(1f);
        iconView.setSelected(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pulseAnimator != null) {
            // Stops the endless pulse so it does not keep running once the view leaves the window.
            pulseAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setProgressNum(int num) {
        numView.setText(String.valueOf(num));
    }

    public void setProgressNumColor(int color) {
        numView.setTextColor(color);
    }
}
