package com.welvelix.common.ui.thinklist;

import java.util.List;

/**
 * Adapter whose rows are check items with one of them checked.
 */
public class SingleChoiceListAdapter extends ThinkListAdapter {

    public SingleChoiceListAdapter(List<? extends ThinkListItem> items, int selectedPosition) {
        super(items);
        for (int i = 0; i < this.items.size(); i++) {
            ThinkListItem item = this.items.get(i);
            if (item instanceof CheckItem) {
                ((CheckItem) item).setChecked(i == selectedPosition);
            }
        }
    }
}
