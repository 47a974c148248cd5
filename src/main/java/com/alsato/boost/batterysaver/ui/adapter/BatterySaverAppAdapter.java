/*
 * RecyclerView adapter that shows appInfos as rows with an icon, a label and a check image drawn
 * from selectedApps. The owner can set appInfos, selectedApps and itemClickListener directly. Row
 * clicks go to that listener with the row's position. toggleItem and selectApps change the
 * selection, redraw rows and call the inherited notifyListener. hasDataChanged and hasItemChanged
 * answer the base class's checks.
 */
package com.alsato.boost.batterysaver.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.R;
import com.alsato.boost.batterysaver.model.BatterySaverAppInfo;
import com.alsato.boost.common.ui.adapter.DeferredUpdateAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of apps with a check mark on each selected one. Every change of the selection is reported
 * to the update listener.
 */
public final class BatterySaverAppAdapter extends DeferredUpdateAdapter<BatterySaverAppAdapter.AppViewHolder> {
    private final Activity activity;
    public List<BatterySaverAppInfo> appInfos;
    /**
     * Matches by package name through BatterySaverAppInfo's equals and hashCode, so an info from a
     * new load still finds its old selection.
     */
    public HashSet<BatterySaverAppInfo> selectedApps = new HashSet<>();
    public ItemClickListener itemClickListener;

    public BatterySaverAppAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setup() {
        // Call this before the adapter is attached; RecyclerView refuses to change stable ids once
        // observers are registered.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return appInfos == null ? 0 : appInfos.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the package name's hash, so a row keeps its id when the list is re-sorted.
        return appInfos.get(position).hashCode();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.batterysaver_app_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        BatterySaverAppInfo appInfo = appInfos.get(position);
        // Glide is tied to the activity, so loads stop when the activity is destroyed.
        Glide.with(activity).load(appInfo).into(holder.icon);
        holder.name.setText(appInfo.appName);
        holder.check.setImageResource(selectedApps.contains(appInfo) ? R.drawable.batterysaver_checked : R.drawable.batterysaver_unchecked);
    }

    public void toggleItem(int position) {
        // Ignores stale positions such as -1.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        BatterySaverAppInfo appInfo = appInfos.get(position);
        // remove returns false when the app is absent, and the app is then added, which makes one
        // toggle.
        if (!selectedApps.remove(appInfo)) {
            selectedApps.add(appInfo);
        }
        notifyItemChanged(position);
        notifyListener();
    }

    public void selectApps(Set<BatterySaverAppInfo> apps) {
        if (apps != null) {
            selectedApps.addAll(apps);
        }
        // Adds to the selection and never clears it; a null argument adds nothing, but the rows
        // are still redrawn and the listener is still told.
        notifyDataSetChanged();
        notifyListener();
    }

    @Override
    protected boolean hasDataChanged() {
        return true;
    }

    @Override
    protected boolean hasItemChanged(int position) {
        return position >= 0 && position < getItemCount();
    }

    public interface ItemClickListener {
        void onItemClick(BatterySaverAppAdapter adapter, int position);
    }

    final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView name;
        final ImageView check;

        AppViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.gw);
            name = view.findViewById(R.id.batterysaver_app_name);
            check = view.findViewById(R.id.batterysaver_app_check);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 while the row is being removed or awaits layout; clicks in
            // that state are dropped.
            int position = getAdapterPosition();
            if (position >= 0 && itemClickListener != null) {
                itemClickListener.onItemClick(BatterySaverAppAdapter.this, position);
            }
        }
    }
}
