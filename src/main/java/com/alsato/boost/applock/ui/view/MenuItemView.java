package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.widget.CheckBox;

/**
 * A menu row with a check box that shows whether its option is on.
 */
public class MenuItemView extends TitleBarMenuItem {
    public final CheckBox checkBox;

    public MenuItemView(Context context) {
        super(context);
        checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox);
    }

    public void setMenuChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
