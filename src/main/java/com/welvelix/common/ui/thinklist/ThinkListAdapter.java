package com.welvelix.common.ui.thinklist;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a {@link ThinkList}. Each row's position is its index here.
 */
public class ThinkListAdapter {
    protected final List<ThinkListItem> items = new ArrayList<>();
    private ThinkList listView;

    public ThinkListAdapter() {
    }

    public ThinkListAdapter(List<? extends ThinkListItem> items) {
        this.items.addAll(items);
    }

    public void addItem(ThinkListItem item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public ThinkListItem getItem(int position) {
        ThinkListItem item = items.get(position);
        item.position = position;
        return item;
    }

    /**
     * Null when no row has the id.
     */
    public ThinkListItem findItemById(int id) {
        for (ThinkListItem item : items) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    void setListView(ThinkList listView) {
        this.listView = listView;
    }

    /**
     * Lays the rows out again in the list that shows them.
     */
    public void notifyDataSetChanged() {
        if (listView != null) {
            listView.refresh();
        }
    }
}
