/*
 * Custom-drawn on/off switch whose state is one boolean. turnOn and turnOff both go through setOn.
 * A call that would not change the state is ignored; otherwise the switch redraws and tells the
 * listener. So the listener hears every real change, whoever makes it.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.R;
import com.welvelix.common.util.DimensionUtils;

/**
 * Switch drawn as a track with a round thumb: on is the accent color with the thumb at the end.
 */
public class ThinkToggleButton extends View {

    public interface ToggleButtonListener {
        void onToggleButtonSwitched(boolean isOn);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;
    private ToggleButtonListener listener;

    public ThinkToggleButton(Context context) {
        this(context, null);
    }

    public ThinkToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOn() {
        return on;
    }

    public void turnOn(boolean animate) {
        setOn(true);
    }

    public void turnOff(boolean animate) {
        setOn(false);
    }

    private void setOn(boolean on) {
        // Returning early keeps the listener from hearing the current state repeated, for example
        // turnOn on a switch that is already on.
        if (this.on == on) {
            return;
        }
        this.on = on;
        invalidate();
        if (listener != null) {
            listener.onToggleButtonSwitched(on);
        }
    }

    public void setThinkToggleButtonListener(ToggleButtonListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 44dp by 24dp; resolveSize keeps this within the parent's limit, or takes the
        // exact size the parent imposes.
        setMeasuredDimension(resolveSize(DimensionUtils.dpToPx(getContext(), 44), widthMeasureSpec),
                resolveSize(DimensionUtils.dpToPx(getContext(), 24), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The track covers the middle half of the height, from h/4 to 3h/4, with corner radius h/4
        // so its ends are fully round. At 24px high, it spans 6 to 18.
        track.set(0, h / 4, getWidth(), h * 3 / 4);
        paint.setColor(ContextCompat.getColor(getContext(), on ? R.color.th_toggle_on : R.color.th_toggle_off));
        canvas.drawRoundRect(track, h / 4, h / 4, paint);
        // The thumb's diameter is the full height, less a pixel. Its center sits h/2 from the left
        // edge when off, or from the right edge when on. It is filled white, then outlined in the
        // track color, and the paint is reset to fill for the next draw.
        float cx = on ? getWidth() - h / 2 : h / 2;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, h / 2, h / 2 - 1, paint);
        paint.setColor(ContextCompat.getColor(getContext(), on ? R.color.th_toggle_on : R.color.th_toggle_off));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, h / 2, h / 2 - 1, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
