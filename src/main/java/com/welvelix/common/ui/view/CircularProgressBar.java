/*
 * Custom-drawn ring. A full circle is drawn in the track paint, then either an arc sized by
 * progress against max, or a quarter arc whose start angle advances on every frame. Both paints
 * use a 4dp stroke, converted with the display density.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise with progress of max, or shows a turning arc when indeterminate.
 */
public class CircularProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean indeterminate;
    private int max = 100;
    private int progress;
    private float startAngle = -90;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#FFE0E0E0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF1E88E5"));
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke is inset on every side, because a stroke is centered on the oval's edge
        // and would otherwise spill past the padding.
        float inset = trackPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        if (indeterminate) {
            canvas.drawArc(bounds, startAngle, 90, false, progressPaint);
            // Each draw moves the arc 6 degrees and asks for another frame, so the spin lasts as
            // long as indeterminate is set and the view keeps drawing.
            startAngle = (startAngle + 6) % 360;
            postInvalidateOnAnimation();
        } else if (max > 0) {
            // Progress above max is capped. A start of -90 puts zero at the top, so 25 of 100
            // sweeps 90 degrees clockwise. A max of 0 or less draws no arc, avoiding a division by
            // zero.
            canvas.drawArc(bounds, -90, 360f * Math.min(progress, max) / max, false, progressPaint);
        }
    }
}
