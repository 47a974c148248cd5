/*
 * Shows the apps of data as a grid for the first-run setup, with optional check boxes. A click
 * only reports the adapter and position to onItemClickListener. Selection changes through
 * toggleSelection and selectApps, and each calls notifyListener afterwards. checkable only
 * controls whether the check box is visible; selectedApps is kept either way.
 */
package com.alsato.boost.applock.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.common.ui.adapter.DeferredUpdateAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of apps for the first-run setup; a tap on a cell goes to onItemClickListener.
 */
public class InitAppLockAdapter extends DeferredUpdateAdapter<AppViewHolder> {
    private final Activity activity;
    /**
     * Read on every bind, so a change shows only after the rows are bound again.
     */
    public boolean checkable;
    public OnItemClickListener onItemClickListener;
    public List<AppInfo> data = new ArrayList<>();
    public final Set<AppInfo> selectedApps = new HashSet<>();

    public InitAppLockAdapter(Activity activity) {
        this.activity = activity;
    }

    public void toggleSelection(int position) {
        AppInfo app = data.get(position);
        // remove returns false when the app was not selected, and only then is the app added. So
        // one call flips the state: a selected app becomes unselected, and an unselected one
        // becomes selected.
        if (!selectedApps.remove(app)) {
            selectedApps.add(app);
        }
        // Only this row is redrawn; the position must be valid in data.
        notifyItemChanged(position);
        notifyListener();
    }

    /**
     * Only adds: apps already selected stay selected, and none are removed. No row is redrawn
     * here.
     */
    public void selectApps(Set<AppInfo> apps) {
        selectedApps.addAll(apps);
        notifyListener();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AppViewHolder holder = new AppViewHolder(parent, R.layout.applock_grid_item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position >= 0) {
                    // The listener receives this adapter, so it can call toggleSelection with the
                    // same position.
                    onItemClickListener.onItemClick(InitAppLockAdapter.this, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo app = data.get(position);
        holder.bind(app);
        holder.check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selectedApps.contains(app));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Both change checks answer false on every call.
     */
    @Override
    protected boolean hasDataChanged() {
        return false;
    }

    @Override
    protected boolean hasItemChanged(int position) {
        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(InitAppLockAdapter adapter, int position);
    }
}
