/*
 * Plays a three-step finger demo over a shaded view. The constructor queues one 800 ms animator
 * per step. Each step's end listener advances currentStep and starts the next step, and after the
 * last step stop() returns the view to idle. The chain advances only while playing is true.
 */
package com.alsato.boost.common.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A demo of a gesture: a finger mark moves across a shaded screen, step by step. Each animator
 * is one step; when one ends, the next starts.
 */
public class TranslationView extends View {
    public boolean playing;
    /**
     * The step being played, -1 while idle.
     */
    public int currentStep = -1;
    public final List<Animator> animators = new ArrayList<>();

    private final Paint shadowPaint = new Paint();
    private final Paint fingerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The finger's position, as fractions of the width and height.
     */
    private float fingerX = 0.5f;
    private float fingerY = 0.8f;

    public TranslationView(Context context) {
        this(context, null);
    }

    public TranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Transparent until setShadowColor is called, so by default only the finger shows.
        shadowPaint.setColor(Color.TRANSPARENT);
        fingerPaint.setColor(Color.WHITE);
        // The finger moves up to the centre, pauses there (start and end points are equal), then
        // moves toward the upper right.
        addStep(0.5f, 0.8f, 0.5f, 0.5f);
        addStep(0.5f, 0.5f, 0.5f, 0.5f);
        addStep(0.5f, 0.5f, 0.8f, 0.2f);
    }

    private void addStep(final float fromX, final float fromY, final float toX, final float toY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(800L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // Linear mix of the endpoints: in the first step a value of 0.5 gives y = 0.8 +
                // (0.5 - 0.8) * 0.5 = 0.65.
                fingerX = fromX + (toX - fromX) * fraction;
                fingerY = fromY + (toY - fromY) * fraction;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() also delivers onAnimationEnd. This flag keeps a cancelled step from
            // starting the next one, and onAnimationStart clears it for a replay.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || !playing) {
                    return;
                }
                currentStep++;
                // After the third step currentStep is 3, equal to the list size, so stop() returns
                // to idle.
                if (currentStep < animators.size()) {
                    animators.get(currentStep).start();
                } else {
                    stop();
                }
            }
        });
        animators.add(animator);
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    /**
     * Ends the demo and goes back to idle.
     */
    public void stop() {
        // playing goes false before the cancels, so the end callbacks those cancels fire return
        // early.
        playing = false;
        currentStep = -1;
        for (Animator animator : animators) {
            animator.cancel();
        }
        fingerX = 0.5f;
        fingerY = 0.8f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadowPaint);
        // The radius is 6% of the shorter side: a 400 by 800 view draws a 24 px dot, first at
        // (200, 640).
        canvas.drawCircle(fingerX * getWidth(), fingerY * getHeight(), Math.min(getWidth(), getHeight()) * 0.06f, fingerPaint);
    }
}
