/*
 * Gives list rows even gaps: the first row gets spacePx above it and every row gets spacePx below,
 * so neighbours never get two gaps between them.
 */
package com.welvelix.license.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space above the first row and below every row.
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacePx;

    public SpacingItemDecoration(int spacePx) {
        this.spacePx = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports NO_POSITION (-1), so only the real first item gets the top
        // space.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacePx;
        }
        outRect.bottom = spacePx;
    }
}
