/*
 * Adds a value text and a badge, both found in the layout the base row inflates, and works the
 * inherited icon view. The value hides when null or empty, and the icon shows once one is set. The
 * badge's look and its visibility are set separately, so setBadge alone does not show it.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.welvelix.common.ui.R;
import com.welvelix.common.util.DimensionUtils;

/**
 * Row that opens something: title with an optional icon, a value at its end and a badge.
 */
public class ClickableItem extends ThinkListItem {
    private final TextView valueView;
    private final TextView badgeView;

    public ClickableItem(Context context, int id, String title) {
        super(context, id, title);
        valueView = findViewById(R.id.th_tv_list_item_value);
        badgeView = findViewById(R.id.th_tv_list_item_badge);
    }

    public void setValue(String value) {
        valueView.setText(value);
        valueView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }

    public void setIcon(int drawableResId) {
        iconView.setImageResource(drawableResId);
        iconView.setVisibility(VISIBLE);
    }

    /**
     * A larger icon, for rows that lead to a feature.
     */
    public void setBigIcon(int drawableResId) {
        setIcon(drawableResId);
        // The icon's existing layout params are edited in place rather than replaced, making it
        // 40dp square in pixels.
        int size = DimensionUtils.dpToPx(getContext(), 40);
        iconView.getLayoutParams().width = size;
        iconView.getLayoutParams().height = size;
    }

    public void setIconColorFilter(int color) {
        // SRC_IN paints the color over only the icon's opaque pixels, so its shape stays.
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setBadge(String text, int color) {
        badgeView.setText(text);
        // A new drawable is made on each call, so badges on different rows never share one
        // background.
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(DimensionUtils.dpToPx(getContext(), 8));
        badgeView.setBackground(background);
    }

    public void showBadge() {
        badgeView.setVisibility(VISIBLE);
    }

    public void hideBadge() {
        badgeView.setVisibility(GONE);
    }
}
