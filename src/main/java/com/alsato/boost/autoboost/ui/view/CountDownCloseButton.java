/*
 * Draws an X inside a ring whose arc is value times a full circle, starting at the top.
 * startCountDown animates value from 1 to 0 over countDownDuration, 8 s by default, through
 * RingAnimationView, and the end of that animation calls the listener.
 */
package com.alsato.boost.autoboost.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.alsato.boost.phoneboost.ui.view.RingAnimationView;

/**
 * A close button (an X) with a ring that empties over the count-down; when the ring is empty the
 * listener is told once. Stopping the count-down does not tell it.
 */
public class CountDownCloseButton extends RingAnimationView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long countDownDuration = 8000;
    private CountDownCloseButtonListener listener;

    public CountDownCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A full ring before the count-down starts.
        value = 1f;
        paint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke converted to pixels, e.g. 6 px at density 3.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setCountDownCloseButtonListener(CountDownCloseButtonListener listener) {
        this.listener = listener;
    }

    public void setCountDownDuration(long duration) {
        // Read only by the next startCountDown; a running count-down keeps its length.
        countDownDuration = duration;
    }

    public void startCountDown() {
        startValueAnimation(1f, 0f, countDownDuration);
    }

    public void stopCountDown() {
        stopValueAnimation();
    }

    @Override
    protected void onValueAnimationEnd() {
        if (listener != null) {
            listener.onCountDownClose();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setRingBounds(paint.getStrokeWidth());
        // Starts at -90 degrees, the top, and sweeps clockwise by 360 times value, e.g. value 0.25
        // draws a quarter arc.
        canvas.drawArc(ringBounds, -90, 360 * value, false, paint);
        // Each arm of the X reaches a fifth of the ring's width from the view's centre, so the X
        // spans 40% of the ring.
        float cross = ringBounds.width() / 5;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawLine(cx - cross, cy - cross, cx + cross, cy + cross, paint);
        canvas.drawLine(cx - cross, cy + cross, cx + cross, cy - cross, paint);
    }

    public interface CountDownCloseButtonListener {
        void onCountDownClose();
    }
}
