package com.welvelix.common.ui.thinklist;

import android.content.Context;

/**
 * Row of a {@link SingleChoiceListAdapter}; the adapter checks the chosen one.
 */
public class SingleChoiceListItem extends CheckItem {

    public SingleChoiceListItem(Context context, int id, String title) {
        super(context, id, title);
    }
}
