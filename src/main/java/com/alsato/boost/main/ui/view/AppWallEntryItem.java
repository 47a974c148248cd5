/*
 * Extends ClickableItem with a horizontal pair of 24dp image views placed in the inherited
 * endView. The constructor creates both views before attaching the pair, and the getters hand them
 * to callers, who set the images.
 */
package com.alsato.boost.main.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.util.DimensionUtils;

/**
 * The app-wall row of the Advanced tab, always item id 1. Two small icons at its end preview the
 * promoted apps.
 */
public class AppWallEntryItem extends ClickableItem {
    private final ImageView valueImageView1;
    private final ImageView valueImageView2;

    public AppWallEntryItem(Context context, String title) {
        super(context, 1, title);
        LinearLayout iconsLayout = new LinearLayout(context);
        valueImageView1 = addValueImageView(iconsLayout);
        valueImageView2 = addValueImageView(iconsLayout);
        endView.addView(iconsLayout);
    }

    private ImageView addValueImageView(LinearLayout parent) {
        int size = DimensionUtils.dpToPx(getContext(), 24);
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // The 4dp left margin spaces each icon from whatever comes before it, including the first
        // icon from the row's other content.
        params.leftMargin = DimensionUtils.dpToPx(getContext(), 4);
        parent.addView(imageView, params);
        return imageView;
    }

    public ImageView getValueImageView1() {
        return valueImageView1;
    }

    public ImageView getValueImageView2() {
        return valueImageView2;
    }
}
