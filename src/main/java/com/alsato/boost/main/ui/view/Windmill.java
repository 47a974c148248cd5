/*
 * Draws four white triangular blades around the view's centre with a small hub, and on request
 * spins the whole view. onDraw builds each blade in the same upward-pointing spot and turns the
 * canvas a quarter turn per blade. startRotate and stopRotate share one animator field, so at most
 * one spin runs and a stopped spin can be started again.
 */
package com.alsato.boost.main.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A four-bladed windmill that spins between startRotate and stopRotate.
 */
public class Windmill extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path blade = new Path();
    private ObjectAnimator rotateAnimator;

    public Windmill(Context context) {
        this(context, null);
    }

    public Windmill(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The shorter half-side sets the blade length, so every blade fits inside the view; a 200
        // by 100 view gives a length of 50.
        float length = Math.min(cx, cy);
        for (int i = 0; i < 4; i++) {
            canvas.save();
            // save and restore around each rotation keep the quarter turns from adding up on the
            // shared canvas.
            canvas.rotate(90 * i, cx, cy);
            blade.reset();
            blade.moveTo(cx, cy);
            blade.lineTo(cx + length / 4, cy - length);
            blade.lineTo(cx, cy - length);
            blade.close();
            canvas.drawPath(blade, paint);
            canvas.restore();
        }
        canvas.drawCircle(cx, cy, length / 10, paint);
    }

    public void startRotate() {
        // A running animator means the view is already spinning, so a second call does nothing.
        if (rotateAnimator != null) {
            return;
        }
        // The animation rotates the View itself, not the drawing, so onDraw never has to track the
        // angle.
        rotateAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
        rotateAnimator.setDuration(1500);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    public void stopRotate() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // Clearing the field is what lets a later startRotate build a new animator.
            rotateAnimator = null;
        }
    }
}
