/*
 * Adapts ItemTouchHelper to a simple listener. It allows swipes but no dragging, and it forwards
 * each move and swipe with adapter positions.
 */
package com.alsato.boost.notificationclean.ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands the swipes and moves of a list's rows to its listener. Rows swipe left or right unless a
 * subclass gives other flags.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public interface ItemTouchListener {
        void onItemMoved(int fromPosition, int toPosition);

        void onItemSwiped(int position);
    }

    private final ItemTouchListener listener;

    public ItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses override this to change the flags; a drag value of 0 turns dragging off.
     */
    public int getMovementFlags() {
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return getMovementFlags();
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Moves report the positions of both rows. The listener may be null, in which case the
        // event is dropped but onMove still returns true.
        if (listener != null) {
            listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }
}
