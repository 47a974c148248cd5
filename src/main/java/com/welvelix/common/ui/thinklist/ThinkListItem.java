/*
 * Base row of a ThinkList: a horizontal layout that inflates the shared row layout into itself and
 * keeps its icon, title, comment and end-slot views for subclasses. A click runs onItemClicked.
 * Subclasses with a control of their own override it and call up; the base version passes position
 * and id to the listener. Position is set only by the adapter's getItem, so it stays 0 for a row
 * never fetched through one.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelix.common.ui.R;
import com.welvelix.common.util.DimensionUtils;

/**
 * One row of a {@link ThinkList}: icon, title and comment. A click is reported with the row's
 * position in its adapter and its id.
 */
public abstract class ThinkListItem extends LinearLayout {

    public interface ThinkItemClickListener {
        void onThinkItemClick(int position, int id);
    }

    private final int id;
    int position;
    private ThinkItemClickListener clickListener;
    protected final ImageView iconView;
    protected final TextView titleView;
    protected final TextView commentView;
    protected final FrameLayout endView;

    public ThinkListItem(Context context, int id, String title) {
        super(context);
        this.id = id;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The row is at least 56dp tall, with 16dp side padding and 8dp vertical padding,
        // converted to pixels for the screen.
        setMinimumHeight(DimensionUtils.dpToPx(context, 56));
        int padding = DimensionUtils.dpToPx(context, 16);
        setPadding(padding, DimensionUtils.dpToPx(context, 8), padding, DimensionUtils.dpToPx(context, 8));
        setBackgroundResource(R.drawable.th_list_item_bg_selector);
        // Inflating with this as the root attaches the layout's views to the row itself, which is
        // what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.th_thinklist_item, this);
        iconView = findViewById(R.id.th_iv_list_item_icon);
        titleView = findViewById(R.id.th_tv_list_item_text);
        commentView = findViewById(R.id.th_tv_list_item_comment);
        endView = findViewById(R.id.th_v_list_item_end);
        titleView.setText(title);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked();
            }
        });
    }

    public int getItemId() {
        return id;
    }

    public void setThinkItemClickListener(ThinkItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Reports the click to the listener; rows with a control of their own change it first.
     */
    protected void onItemClicked() {
        if (clickListener != null) {
            clickListener.onThinkItemClick(position, id);
        }
    }

    public void setComment(String comment) {
        commentView.setText(comment);
        commentView.setVisibility(TextUtils.isEmpty(comment) ? GONE : VISIBLE);
    }
}
