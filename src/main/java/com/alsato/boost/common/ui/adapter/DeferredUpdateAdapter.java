package com.alsato.boost.common.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView Adapter that supports deferred updates.
 *
 * @param <VH> ViewHolder type
 */
public abstract class DeferredUpdateAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Private sentinel payload, so a payload list can show that a bind came from
     * notifyItemIfChanged and not from some other partial update.
     */
    private final static Object CHANGE_PAYLOAD = new Object();

    public boolean dirty = false;
    public UpdateListener listener;

    /**
     * Notify the attached listener.
     */
    protected final void notifyListener() {
        // Local copy, so the null check and the call use the same listener even if the field is
        // reassigned in between.
        UpdateListener listener = this.listener;
        if (listener != null) {
            listener.onUpdated();
        }
    }

    protected static boolean hasChangePayload(List<Object> payloads) {
        return payloads.contains(CHANGE_PAYLOAD);
    }

    /**
     * Notify all items if underlying data is changed.
     */
    public final void notifyIfChanged() {
        // While the adapter is not dirty, the subclass change checks are skipped entirely.
        if (!dirty) {
            return;
        }

        dirty = false;
        if (hasDataChanged()) {
            notifyDataSetChanged();
            notifyListener();
        }
    }

    /**
     * Notify the specific item if underlying data is changed.
     *
     * @param position position of the item
     */
    public final void notifyItemIfChanged(int position) {
        if (!dirty) {
            return;
        }

        if (hasItemChanged(position)) {
            notifyItemChanged(position, CHANGE_PAYLOAD);
            notifyListener();
        }
    }

    /**
     * Mark the data set as dirty and notify the listener
     */
    public final void markDirty() {
        // The listener fires only on the clean-to-dirty transition; repeated calls while dirty do
        // nothing.
        if (dirty) {
            return;
        }
        dirty = true;
        notifyListener();
    }

    /**
     * Check if the underlying data is changed.
     */
    protected abstract boolean hasDataChanged();

    /**
     * Check if the underlying data of an item of a specific position is changed.
     */
    protected abstract boolean hasItemChanged(int position);

    public interface UpdateListener {
        void onUpdated();
    }
}
