// Stand-in for MaterialEditText: the served 2.1.4 is built on the old support library
// (android.support.v7.widget.AppCompatEditText), which can't load beside AndroidX. An EditText whose
// text colour can be set and which, once text is entered, shows its label (the floating label text,
// else the hint) small above the text; in highlight mode the label takes the text colour while focused.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialEditText extends AppCompatEditText {

    private static final int FLOATING_LABEL_NONE = 0;
    private static final int FLOATING_LABEL_HIGHLIGHT = 2;

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int floatingLabel = FLOATING_LABEL_NONE;
    private CharSequence floatingLabelText;

    public MaterialEditText(Context context) {
        super(context);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setMetTextColor(int color) {
        setTextColor(color);
    }

    public void setFloatingLabel(int mode) {
        // The label's room above the text is added once, and taken away again when the label goes.
        if ((floatingLabel == FLOATING_LABEL_NONE) != (mode == FLOATING_LABEL_NONE)) {
            int room = (int) Math.ceil(labelPaint.getTextSize());
            setPadding(getPaddingLeft(), getPaddingTop() + (mode == FLOATING_LABEL_NONE ? -room : room), getPaddingRight(), getPaddingBottom());
        }
        floatingLabel = mode;
        invalidate();
    }

    public void setFloatingLabelText(CharSequence text) {
        floatingLabelText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = floatingLabelText != null ? floatingLabelText : getHint();
        if (floatingLabel != FLOATING_LABEL_NONE && label != null && length() > 0) {
            labelPaint.setColor(floatingLabel == FLOATING_LABEL_HIGHLIGHT && hasFocus() ? getCurrentTextColor() : getCurrentHintTextColor());
            canvas.drawText(label.toString(), getScrollX() + getPaddingLeft(), getScrollY() + getPaddingTop() - labelPaint.descent(), labelPaint);
        }
    }
}
