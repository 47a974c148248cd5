/*
 * A horizontal row for the lock screen menu, whose text view fills the width, with 12 dp of
 * padding converted to pixels. Subclasses add more views after the text, and setup sets the label
 * and one click handler for the whole row.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the lock screen's menu.
 */
public class TitleBarMenuItem extends LinearLayout {
    protected final TextView textView;

    public TitleBarMenuItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        textView = new TextView(context);
        textView.setTextColor(0xFF212121);
        // Width 0 with weight 1 makes the text take all the space left over by views added later,
        // such as a check box.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setup(int textResId, OnClickListener listener) {
        textView.setText(textResId);
        setOnClickListener(listener);
    }
}
