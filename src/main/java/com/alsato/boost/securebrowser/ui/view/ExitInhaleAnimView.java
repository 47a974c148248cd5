/*
 * Animates a snapshot bitmap on exit. start runs a 600 ms ValueAnimator from 0 to 1; each update
 * stores the fraction and invalidates, and onDraw scales and moves the bitmap by that fraction. At
 * the end the animator and bitmap are cleared, the view is redrawn empty and the listener is told.
 * setBitmap has to be called before start, or nothing is drawn.
 */
package com.alsato.boost.securebrowser.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the screen's snapshot shrinking and sliding down into the cloud, then tells its listener.
 */
public class ExitInhaleAnimView extends View {
    private static final long DURATION = 600;

    /**
     * Non-null only while an animation is running.
     */
    public Animator animator;
    private Bitmap bitmap;
    private float fraction;
    private Listener listener;
    private final RectF dest = new RectF();

    public interface Listener {
        void onInhaleFinished();
    }

    public ExitInhaleAnimView(Context context) {
        super(context);
    }

    public ExitInhaleAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExitInhaleAnimListener(Listener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void start() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0F, 1F);
        valueAnimator.setDuration(DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                bitmap = null;
                invalidate();
                if (listener != null) {
                    listener.onInhaleFinished();
                }
            }
        });
        animator = valueAnimator;
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // At fraction 0.5 in a 1000 by 2000 view, the bitmap is drawn 500 by 1000 at left 250 and
        // top 500; at 1 it has shrunk to nothing at the bottom edge, centred horizontally.
        float scale = 1F - fraction;
        float width = getWidth() * scale;
        float height = getHeight() * scale;
        float left = (getWidth() - width) / 2F;
        float top = (getHeight() - height) * fraction;
        dest.set(left, top, left + width, top + height);
        // The whole bitmap is stretched into dest, so its own size doesn't need to match the
        // view's.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dest, null);
    }
}
