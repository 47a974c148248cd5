/*
 * Binds the network screen's app rows and keeps which apps are selected. The activity sets apps,
 * then notifies; each row shows icon, name, received and sent bytes, and a check mark. A tap on a
 * row flips that app in selectedApps, redraws the row and reports the new count to the listener.
 */
package com.alsato.boost.networkanalysis.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.R;
import com.alsato.boost.networkanalysis.model.NetworkAppInfo;
import com.welvelix.common.util.SizeFormatter;

import java.util.HashSet;
import java.util.List;

/**
 * Rows of apps with their traffic; a tap selects or deselects the app.
 */
public final class NetworkAppAdapter extends RecyclerView.Adapter<NetworkAppAdapter.AppViewHolder> {
    private final Activity activity;
    public List<NetworkAppInfo> apps;
    /**
     * Membership follows NetworkAppInfo's equals and hashCode, so toggling and the check mark
     * depend on them.
     */
    public final HashSet<NetworkAppInfo> selectedApps = new HashSet<>();
    public SelectionListener selectionListener;

    public NetworkAppAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The list stays null until the presenter delivers it, and the adapter shows no rows then.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.networkanalysis_app_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        NetworkAppInfo app = apps.get(position);
        // Glide is given the app object itself as the model to load the icon from.
        Glide.with(activity).load(app).into(holder.icon);
        holder.name.setText(app.appName);
        holder.traffic.setText(activity.getString(R.string.networkanalysis_traffic,
                SizeFormatter.formatSize(app.traffic.rxBytes), SizeFormatter.formatSize(app.traffic.txBytes)));
        // This runs again after each notifyItemChanged, so the mark always matches the set.
        holder.check.setImageResource(selectedApps.contains(app) ? R.drawable.batterysaver_checked : R.drawable.batterysaver_unchecked);
    }

    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }

    final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView name;
        final TextView traffic;
        final ImageView check;

        AppViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.gw);
            name = view.findViewById(R.id.networkanalysis_app_name);
            traffic = view.findViewById(R.id.networkanalysis_app_traffic);
            check = view.findViewById(R.id.networkanalysis_app_check);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION (-1) while the list is changing, and then the tap is
            // ignored.
            int position = getAdapterPosition();
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            NetworkAppInfo app = apps.get(position);
            // remove returns false when the app was not selected, so one call both deselects and
            // decides whether to add.
            if (!selectedApps.remove(app)) {
                selectedApps.add(app);
            }
            notifyItemChanged(position);
            if (selectionListener != null) {
                // The listener may be unset, and then only the row changes.
                selectionListener.onSelectionChanged(selectedApps.size());
            }
        }
    }
}
