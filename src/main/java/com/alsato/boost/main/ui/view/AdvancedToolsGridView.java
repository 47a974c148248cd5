/*
 * Builds the whole grid in code at construction. The parallel TOOL_TITLES and TOOL_ICONS arrays
 * are walked in order, and every third item starts a new horizontal row. Each item gets a click
 * handler that reports its 1-based id to the one listener set through
 * setAdvancedToolsGridViewListener. Callers reach an item through itemViews and use its ViewHolder
 * tag to show the remark dot.
 */
package com.alsato.boost.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.alsato.boost.R;

/**
 * Grid of the six advanced tools, three a row. Tool ids are 1 app lock, 2 network analysis, 3
 * similar photos, 4 app manager, 5 game boost and 6 notification cleaner. Each item view is kept
 * in itemViews under its id, with a ViewHolder as its tag; its remark dot starts hidden.
 */
public class AdvancedToolsGridView extends LinearLayout {
    /**
     * TOOL_TITLES and TOOL_ICONS are read by the same index, so they must keep the same length and
     * order. Position i is tool id i + 1.
     */
    private static final int[] TOOL_TITLES = {R.string.z6, R.string.main_tool_network, R.string.main_tool_photos,
            R.string.main_feature_apps, R.string.main_tool_game, R.string.main_tool_notification};
    private static final int[] TOOL_ICONS = {R.drawable.f2, R.drawable.main_ic_network, R.drawable.main_ic_photos,
            R.drawable.main_ic_apps, R.drawable.main_ic_game, R.drawable.main_ic_notification};

    public interface AdvancedToolsGridViewListener {
        void onToolClicked(int index);
    }

    public static class ViewHolder {
        public ImageView iconImageView;
        public ImageView remarkImageView;
    }

    public SparseArray<View> itemViews = new SparseArray<>();
    private AdvancedToolsGridViewListener listener;

    public AdvancedToolsGridView(Context context) {
        this(context, null);
    }

    public AdvancedToolsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < TOOL_TITLES.length; i++) {
            // At i = 0 a row is always created, so row is never null when an item is added. Items
            // 0 to 2 fill the first row, and items 3 to 5 fill the second.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // index is final, so each click handler keeps its own id rather than the loop
            // variable.
            final int index = i + 1;
            View itemView = createItemView(context, TOOL_ICONS[i], TOOL_TITLES[i]);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onToolClicked(index);
                    }
                }
            });
            // Zero width with weight 1 gives the three items of a row equal widths.
            row.addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            itemViews.put(index, itemView);
        }
    }

    private View createItemView(Context context, int iconResId, int titleResId) {
        int padding = dp(12);
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
        itemView.setPadding(padding, padding, padding, padding);

        ViewHolder holder = new ViewHolder();
        FrameLayout iconFrame = new FrameLayout(context);
        holder.iconImageView = new ImageView(context);
        holder.iconImageView.setImageResource(iconResId);
        iconFrame.addView(holder.iconImageView, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));
        holder.remarkImageView = new AppCompatImageView(context);
        holder.remarkImageView.setImageResource(R.drawable.main_badge);
        // The dot stays hidden until a caller makes it visible through the holder. It is drawn
        // 10dp square at the top end corner over the 40dp icon.
        holder.remarkImageView.setVisibility(GONE);
        iconFrame.addView(holder.remarkImageView, new FrameLayout.LayoutParams(dp(10), dp(10), Gravity.TOP | Gravity.END));
        itemView.addView(iconFrame, new LayoutParams(dp(48), dp(44)));

        TextView titleTextView = new TextView(context);
        titleTextView.setText(titleResId);
        titleTextView.setGravity(Gravity.CENTER);
        itemView.addView(titleTextView);
        itemView.setTag(holder);
        return itemView;
    }

    private int dp(float value) {
        // Converts dp to pixels, rounded to the nearest: at density 2.625, 12dp is 31.5, plus 0.5
        // gives 32 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setAdvancedToolsGridViewListener(AdvancedToolsGridViewListener listener) {
        this.listener = listener;
    }
}
