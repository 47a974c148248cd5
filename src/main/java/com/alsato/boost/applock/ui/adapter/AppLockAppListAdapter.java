/*
 * Shows the locked apps as a grid, optionally preceded by one header card at adapter position 0.
 * Every position lookup subtracts one while headerShown is set, so an app's index is position
 * minus 1 with the header and position without it. shownApps chooses between the search result and
 * appList. A search with empty text publishes null, which returns the grid to the full list. While
 * isLoading is true the grid reports no rows at all.
 */
package com.alsato.boost.applock.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Grid of the locked apps, with an optional header card at position 0.
 */
public class AppLockAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private final Activity activity;
    public Listener listener;
    public List<AppInfo> appList = new ArrayList<>();
    /**
     * Starts true, so nothing is shown until a caller sets it to false and notifies.
     */
    public boolean isLoading = true;
    /**
     * Must be non-null whenever headerShown is true, because the header's title is read from its
     * packageName.
     */
    public HeaderInfo headerInfo;
    public boolean headerShown;
    /**
     * The apps matching the search text, null while not searching.
     */
    private List<AppInfo> filteredList;

    public AppLockAppListAdapter(Activity activity) {
        this.activity = activity;
    }

    private List<AppInfo> shownApps() {
        return filteredList != null ? filteredList : appList;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header card and 1 is an app cell.
        return headerShown && position == 0 ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        // The header gets the fixed id -1. An app's id is the hash of its package name, so an app
        // keeps the same id whether or not a search is active.
        if (getItemViewType(position) != 1) {
            return -1;
        }
        // Example: with the header shown, position 3 reads shownApps().get(2).
        return shownApps().get(position - (headerShown ? 1 : 0)).packageName.hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = viewType == 1
                ? new AppViewHolder(parent, R.layout.applock_grid_item) : new AppViewHolder.SectionHolder(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position < 0 || listener == null) {
                    return;
                }
                // A tap on the header reports headerInfo rather than an app.
                if (getItemViewType(position) == 1) {
                    listener.onAppClicked(shownApps().get(position - (headerShown ? 1 : 0)));
                } else {
                    listener.onHeaderClicked(headerInfo);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 1) {
            ((AppViewHolder.SectionHolder) holder).title.setText(new AppInfo(headerInfo.packageName).getAppName(activity));
            return;
        }
        AppViewHolder appHolder = (AppViewHolder) holder;
        appHolder.bind(shownApps().get(position - (headerShown ? 1 : 0)));
        // The grid has no selection, so the check box is hidden on every bind.
        appHolder.check.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Even with apps and a header set, the count is 0 while loading.
        if (isLoading) {
            return 0;
        }
        return shownApps().size() + (headerShown ? 1 : 0);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The empty results leave values null, so publishResults sets filteredList to null
                // and shownApps falls back to appList.
                if (constraint == null || constraint.length() == 0) {
                    return results;
                }
                String text = constraint.toString().toLowerCase(Locale.getDefault());
                List<AppInfo> result = new ArrayList<>();
                for (AppInfo app : appList) {
                    // Matching ignores case in the default locale, and only appList is searched,
                    // never the header.
                    if (app.getAppName(activity).toLowerCase(Locale.getDefault()).contains(text)) {
                        result.add(app);
                    }
                }
                results.values = result;
                results.count = result.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredList = (List<AppInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface Listener {
        void onHeaderClicked(HeaderInfo headerInfo);

        void onAppClicked(AppInfo appInfo);
    }
}
