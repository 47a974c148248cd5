/*
 * Custom view that paints a grey track and a left-aligned fill whose width is the progress
 * percentage and whose colour depends on which boundary it has reached.
 */
package com.alsato.boost.devicestatus.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 0-100 bar: green below the second boundary, orange from it, red from the third.
 */
public class ColorfulHorizontalProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int secondaryBoundary = 60;
    private int thirdBoundary = 80;
    private int progress;

    public ColorfulHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSecondaryBoundary(int boundary) {
        secondaryBoundary = boundary;
        invalidate();
    }

    public void setThirdBoundary(int boundary) {
        thirdBoundary = boundary;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamps to 0-100, so 150 draws a full bar and -5 an empty one; the boundaries are not
        // clamped.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFE0E0E0);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // The third boundary is tested first; with the defaults 60 and 80, progress 70 is orange
        // and 85 red.
        if (progress >= thirdBoundary) {
            paint.setColor(Color.parseColor("#F44336"));
        } else if (progress >= secondaryBoundary) {
            paint.setColor(Color.parseColor("#FF9800"));
        } else {
            paint.setColor(Color.parseColor("#4CAF50"));
        }
        // Progress 70 on a 200 px wide view fills 140 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
