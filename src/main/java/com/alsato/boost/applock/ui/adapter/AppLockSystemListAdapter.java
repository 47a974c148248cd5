/*
 * Lists the entries of itemList in order and ticks those found in selectedItems. A tap toggles
 * nothing here. It reports the item and whether that item was ticked before the tap, and the
 * listener decides what follows.
 */
package com.alsato.boost.applock.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The lockable system items, each with a check box that shows whether it is locked.
 */
public class AppLockSystemListAdapter extends RecyclerView.Adapter<AppViewHolder> {
    private final Activity activity;
    public Listener listener;
    /**
     * May stay null until set; getItemCount then reports 0, so no bind reads it.
     */
    public LockItemList itemList;
    /**
     * LockItem compares by package name, so a new LockItem for the same package counts as
     * selected.
     */
    public final Set<LockItem> selectedItems = new HashSet<>();

    public AppLockSystemListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AppViewHolder holder = new AppViewHolder(parent, R.layout.applock_list_item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position >= 0 && listener != null) {
                    LockItem item = itemList.items.get(position);
                    // selectedBefore is read before anything changes, so true means the item was
                    // ticked when it was tapped.
                    listener.onItemClicked(item, selectedItems.contains(item));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        LockItem item = itemList.items.get(position);
        holder.bind(item.toAppInfo());
        holder.check.setChecked(selectedItems.contains(item));
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.items.size();
    }

    public interface Listener {
        void onItemClicked(LockItem item, boolean selectedBefore);
    }
}
