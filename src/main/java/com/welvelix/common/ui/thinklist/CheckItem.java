/*
 * Adds a radio button to the row's end slot. It can't be clicked or focused by itself, so taps
 * reach the row, and only setChecked changes its state.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.widget.RadioButton;

/**
 * Row with a check mark at its end.
 */
public class CheckItem extends ThinkListItem {
    private final RadioButton checkView;

    public CheckItem(Context context, int id, String title) {
        super(context, id, title);
        checkView = new RadioButton(context);
        checkView.setClickable(false);
        checkView.setFocusable(false);
        endView.addView(checkView);
    }

    public void setChecked(boolean checked) {
        checkView.setChecked(checked);
    }
}
