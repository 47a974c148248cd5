/*
 * Paints a moving light band over the button's normal drawing. setFlashEnabled replaces any
 * running animator with a repeating 0-to-1 animation; its value, kept in flashFraction, places the
 * band on each frame, and -1 means no band. Detaching from the window cancels the animator but
 * keeps it, so attaching starts it again.
 */
package com.welvelix.common.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that, while flashing is enabled, has a light band sweep across it again and again.
 */
public class FlashButton extends AppCompatButton {
    private final Paint flashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float flashFraction = -1;

    public FlashButton(Context context) {
        super(context);
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlashEnabled(boolean enabled) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Reset to -1 so that a disabled button draws no band left over from the last frame.
        flashFraction = -1;
        if (enabled) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(1500);
            // ValueAnimator applies the start delay only to the first run; repeats follow straight
            // on.
            animator.setStartDelay(500);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    flashFraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flashFraction < 0) {
            return;
        }
        float band = getWidth() / 4f;
        // The band is a quarter of the width. It moves from fully left of the button at 0 to fully
        // right of it at 1. On a 200px button, its left edge goes from -50 to 200.
        float left = -band + (getWidth() + band) * flashFraction;
        flashPaint.setShader(new LinearGradient(left, 0, left + band, 0,
                new int[]{Color.TRANSPARENT, 0x80FFFFFF, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + band, getHeight(), flashPaint);
    }
}
