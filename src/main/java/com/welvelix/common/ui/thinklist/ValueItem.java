package com.welvelix.common.ui.thinklist;

import android.content.Context;

/**
 * Row that shows a name and its value; it has no id of its own.
 */
public class ValueItem extends ClickableItem {

    public ValueItem(Context context, String title, String value) {
        super(context, 0, title);
        setValue(value);
    }
}
