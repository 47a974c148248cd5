/*
 * Vertical layout that rebuilds its children from a ThinkListAdapter. setAdapter unlinks any
 * earlier adapter and links the new one, so that adapter's notifyDataSetChanged can call refresh.
 * It then fills the list at once.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.R;

/**
 * Card of settings rows, one under the other with a divider between them.
 */
public class ThinkList extends LinearLayout {
    private ThinkListAdapter adapter;

    public ThinkList(Context context) {
        this(context, null);
    }

    public ThinkList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ThinkListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.setListView(null);
        }
        this.adapter = adapter;
        adapter.setListView(this);
        refresh();
    }

    /**
     * Each row is first detached from any earlier parent, since addView throws for a view that
     * already has one. A one-pixel divider goes before every row except the first, so three rows
     * get two dividers.
     */
    void refresh() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getItem also records i as the row's position, which the row's click then reports.
            ThinkListItem item = adapter.getItem(i);
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.th_list_divider));
                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
