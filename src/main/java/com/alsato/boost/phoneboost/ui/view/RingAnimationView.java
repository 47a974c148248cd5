package com.alsato.boost.phoneboost.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A view that draws a ring from a value that a linear animation runs; when the animation runs to
 * its end (not when it is stopped) {@link #onValueAnimationEnd()} is called once.
 */
public abstract class RingAnimationView extends View {
    protected final RectF ringBounds = new RectF();
    protected float value;
    private ValueAnimator animator;

    public RingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void startValueAnimation(float from, float to, long duration) {
        stopValueAnimation();
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    onValueAnimationEnd();
                }
            }
        });
        animator.start();
    }

    protected void stopValueAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Sets the ring's bounds to the largest square in the middle of the view, inset on each side. */
    protected void setRingBounds(float inset) {
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        ringBounds.set(left, top, left + size, top + size);
    }

    protected abstract void onValueAnimationEnd();
}
