package com.alsato.boost.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background filled with a vertical gradient from a top colour to a bottom colour, which the
 * screens set from MemoryColorManager's theme colours.
 */
public class ColorfulBgView extends View {
    private final Paint paint = new Paint();
    private int topColor;
    private int bottomColor;

    public ColorfulBgView(Context context) {
        super(context);
    }

    public ColorfulBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int topColor, int bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), topColor, bottomColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
