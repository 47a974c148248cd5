/*
 * Draws a white radial gradient filling the largest centred circle, and while the wave is on a
 * fading ring grows from the centre to the edge every two seconds. The gradient shader is rebuilt
 * on each size change, since its centre and radius depend on the size. The wave is not driven by
 * an animator: each draw works out its progress from the clock and asks for another frame, so
 * turning the wave off ends the loop at the next draw.
 */
package com.alsato.boost.networkanalysis.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle that fades from its centre outwards. With the wave on, a ring spreads from the centre
 * every two seconds.
 */
public class CircleGradientView extends View {
    private static final long WAVE_DURATION = 2000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean shudWave = true;

    public CircleGradientView(Context context) {
        this(context, null);
    }

    public CircleGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(4f);
        wavePaint.setColor(0x66FFFFFF);
    }

    public void setShudWave(boolean shudWave) {
        this.shudWave = shudWave;
        // Redrawing now starts the wave loop again or lets it lapse.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // RadialGradient rejects a radius of zero or less, so a zero-sized view is given 1.
        float radius = Math.max(1f, Math.min(w, h) / 2f);
        paint.setShader(new RadialGradient(w / 2f, h / 2f, radius, 0x55FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        if (shudWave) {
            // Progress comes from the clock mod 2000: at 500 ms into a cycle it is 0.25, so the
            // ring is a quarter of the radius at alpha 0x66 × 0.75 = 76.
            float progress = (SystemClock.uptimeMillis() % WAVE_DURATION) / (float) WAVE_DURATION;
            wavePaint.setAlpha((int) (0x66 * (1 - progress)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * progress, wavePaint);
            // Asking for the next frame inside onDraw keeps the wave moving for as long as the
            // flag stays on.
            postInvalidateOnAnimation();
        }
    }
}
