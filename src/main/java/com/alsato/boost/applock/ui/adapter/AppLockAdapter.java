/*
 * Shows the apps that are not locked yet as a flat list of AppListItem rows, where a header row
 * (null appInfo) starts the suggested section and another starts the other section. items holds
 * the full list and shownItems holds the rows on screen. The Filter replaces shownItems, and every
 * bind and click reads shownItems, so positions always refer to the filtered rows. A tap does not
 * change the selection itself: it reports the wanted new state to AppSelectListener. Selection
 * changes only through selectApp and deselectApp, and each of those redraws every row.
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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The apps that can be added to the lock, in a suggested and an other section, with
 * multi-select; the filter keeps the apps whose name contains the search text.
 */
public class AppLockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Used only by the filter, to resolve app names.
     */
    private final Activity activity;
    public AppSelectListener selectListener;
    /**
     * Membership follows AppInfo's equals and hashCode, and onBindViewHolder draws each row's
     * check box from it.
     */
    public final Set<AppInfo> selectedApps = new HashSet<>();
    public List<AppListItem> items = new ArrayList<>();
    private List<AppListItem> shownItems = new ArrayList<>();

    public AppLockAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both fields point at the same list, so any active search result is dropped. The RecyclerView
     * is not notified here, so the caller has to do that.
     */
    public void setItems(List<AppListItem> items) {
        this.items = items;
        shownItems = items;
    }

    public void selectApp(AppInfo app) {
        selectedApps.add(app);
        notifyDataSetChanged();
    }

    public void deselectApp(AppInfo app) {
        selectedApps.remove(app);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is a section header and 1 is an app row; onCreateViewHolder picks the holder
        // class from it.
        return shownItems.get(position).isHeader() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new AppViewHolder.SectionHolder(parent);
        }
        final AppViewHolder holder = new AppViewHolder(parent, R.layout.applock_list_item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is -1 (NO_POSITION) while the row is being removed or the data was
                // just reset, so such taps are ignored.
                int position = holder.getAdapterPosition();
                if (position < 0 || selectListener == null) {
                    return;
                }
                AppListItem item = shownItems.get(position);
                // The reported state is the opposite of the current one: an app already in
                // selectedApps is reported with false.
                boolean checked = !selectedApps.contains(item.appInfo);
                if (item.suggested) {
                    selectListener.onSuggestedAppClicked(item.appInfo, checked);
                } else {
                    selectListener.onOtherAppClicked(item.appInfo, checked);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppListItem item = shownItems.get(position);
        // The header's suggested flag picks its title string.
        if (item.isHeader()) {
            ((AppViewHolder.SectionHolder) holder).title.setText(item.suggested ? R.string.applock_suggested_apps : R.string.applock_other_apps);
            return;
        }
        AppViewHolder appHolder = (AppViewHolder) holder;
        appHolder.bind(item.appInfo);
        appHolder.check.setChecked(selectedApps.contains(item.appInfo));
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<AppListItem> result = new ArrayList<>();
                // With no search text every row is shown again, headers included. With text,
                // headers are left out, so a search for "ma" lists only the matching apps, without
                // section titles.
                if (constraint == null || constraint.length() == 0) {
                    result.addAll(items);
                } else {
                    String text = constraint.toString().toLowerCase(Locale.getDefault());
                    for (AppListItem item : items) {
                        // Matching ignores case in the default locale and runs on the Filter's
                        // worker thread.
                        if (!item.isHeader() && item.appInfo.getAppName(activity).toLowerCase(Locale.getDefault()).contains(text)) {
                            result.add(item);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; after this, shownItems points at a new list that items
                // does not share.
                shownItems = (List<AppListItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface AppSelectListener {
        void onSuggestedAppClicked(AppInfo appInfo, boolean checked);

        void onOtherAppClicked(AppInfo appInfo, boolean checked);
    }
}
