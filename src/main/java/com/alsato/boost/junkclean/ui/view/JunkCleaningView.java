/*
 * Draws two 90-degree white arcs on opposite sides of an oval fitted to the view. They are turned
 * by an angle that a ValueAnimator moves linearly from 0 to 360 every 1200 ms and repeats until
 * stopped, which is 300 degrees per second. Starting again first cancels any running animator, and
 * detaching from the window stops it too.
 */
package com.alsato.boost.junkclean.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Two white arcs turning around the cleaned size while the junk is cleaned, until stopped.
 */
public class JunkCleaningView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float angle;

    public JunkCleaningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startAnimation() {
        // Cancelling first keeps two animators from writing the angle at the same time.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1200);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                // Each new angle only requests a redraw, and onDraw reads the stored angle.
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public boolean isAnimating() {
        return animator != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke scales with the view, so a 400-pixel square gets a 10-pixel line. The drawing
        // bounds are inset by one stroke width so the round-capped line stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 40f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, angle, 90, false, paint);
        // The second arc is offset by 180 degrees, which keeps the pair balanced on opposite
        // sides.
        canvas.drawArc(bounds, angle + 180, 90, false, paint);
    }
}
