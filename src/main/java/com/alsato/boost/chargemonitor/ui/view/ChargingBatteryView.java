package com.alsato.boost.chargemonitor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alsato.boost.chargemonitor.battery.ChargeMonitor;

/**
 * A battery outline filled up to the battery level, in the level's colour.
 */
public class ChargingBatteryView extends View {
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int batteryPercentage;

    public ChargingBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(Color.WHITE);
    }

    public void setBatteryPercentage(int percentage) {
        batteryPercentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = outlinePaint.getStrokeWidth();
        float capHeight = getHeight() / 12f;
        rect.set(getWidth() / 3f, 0, getWidth() * 2 / 3f, capHeight);
        canvas.drawRect(rect, outlinePaint);
        rect.set(inset, capHeight, getWidth() - inset, getHeight() - inset);
        canvas.drawRect(rect, outlinePaint);
        fillPaint.setColor(ChargeMonitor.getBatteryLevelColor(batteryPercentage));
        float bodyHeight = rect.height() - 2 * inset;
        rect.set(2 * inset, getHeight() - 2 * inset - bodyHeight * batteryPercentage / 100f,
                getWidth() - 2 * inset, getHeight() - 2 * inset);
        canvas.drawRect(rect, fillPaint);
    }
}
