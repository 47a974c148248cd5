package com.alsato.boost.phoneboost.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The boosting animation: a ring that fills and turns for a fixed time, then tells the listener
 * once.
 */
public class PhoneBoostingView extends RingAnimationView {
    private static final long BOOSTING_DURATION = 3000;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PhoneBoostingListener listener;

    public PhoneBoostingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = 6 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(0x55FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.WHITE);
    }

    public void setPhoneBoostingViewListener(PhoneBoostingListener listener) {
        this.listener = listener;
    }

    public void startBoostingAnimation() {
        startValueAnimation(0f, 1f, BOOSTING_DURATION);
    }

    public void stopBoostingAnimation() {
        stopValueAnimation();
    }

    @Override
    protected void onValueAnimationEnd() {
        if (listener != null) {
            listener.onBoostingAnimationEnd();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setRingBounds(ringPaint.getStrokeWidth());
        canvas.drawOval(ringBounds, ringPaint);
        canvas.drawArc(ringBounds, -90 + value * 720, 60 + value * 300, false, arcPaint);
    }

    public interface PhoneBoostingListener {
        void onBoostingAnimationEnd();
    }
}
