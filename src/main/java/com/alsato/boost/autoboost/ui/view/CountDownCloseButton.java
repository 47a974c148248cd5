package com.alsato.boost.autoboost.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
 * A close button (an X) with a ring that empties over the count-down; when the ring is empty the
 * listener is told once. Stopping the count-down does not tell it.
 */
public class CountDownCloseButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private long countDownDuration = 8000;
    private float remaining = 1f;
    private ValueAnimator animator;
    private CountDownCloseButtonListener listener;

    public CountDownCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setCountDownCloseButtonListener(CountDownCloseButtonListener listener) {
        this.listener = listener;
    }

    public void setCountDownDuration(long duration) {
        countDownDuration = duration;
    }

    public void startCountDown() {
        stopCountDown();
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(countDownDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                remaining = (float) animation.getAnimatedValue();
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
                if (!cancelled && listener != null) {
                    listener.onCountDownClose();
                }
            }
        });
        animator.start();
    }

    public void stopCountDown() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        ringBounds.set(left, top, left + size, top + size);
        canvas.drawArc(ringBounds, -90, 360 * remaining, false, paint);
        float cross = size / 5;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawLine(cx - cross, cy - cross, cx + cross, cy + cross, paint);
        canvas.drawLine(cx - cross, cy + cross, cx + cross, cy - cross, paint);
    }

    public interface CountDownCloseButtonListener {
        void onCountDownClose();
    }
}
