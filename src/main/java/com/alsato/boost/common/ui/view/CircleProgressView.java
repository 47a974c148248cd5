/*
 * Draws a progress ring: a full stroked oval as the track, with a round-capped arc over it whose
 * sweep follows a percentage clamped to 0 to 100. Each setter stores its value and calls
 * invalidate, so the next onDraw uses it.
 */
package com.alsato.boost.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: the background circle and, over it, a clockwise arc from the top for the progress percent.
 */
public class CircleProgressView extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setCircleStrokeWidth(int width) {
        bgPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setCircleProgressBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setCirclePaintColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamps to 0..100: 150 draws a full ring and -5 draws no arc.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half of a stroke lies outside its path, so insetting by half the width keeps the whole
        // ring inside the view.
        float inset = bgPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, bgPaint);
        // -90 degrees starts the arc at the top; progress 25 sweeps 25 * 360 / 100 = 90 degrees, a
        // quarter ring.
        canvas.drawArc(bounds, -90, progress * 360f / 100, false, progressPaint);
    }
}
