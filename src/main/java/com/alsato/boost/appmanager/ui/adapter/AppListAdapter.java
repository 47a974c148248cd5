/*
 * Shows one tab's apps in a RecyclerView. setApps copies and sorts the full list with the tab's
 * comparator, and the filter narrows it to apps whose label or package name contains the search
 * text, ignoring case. allApps stays the sorted source and apps is what is shown. The search text
 * is stored when results are published, so a later setApps applies the same search. Each row reads
 * its size from the shared AppSizeCache, and its check box reads and changes a selection supplied
 * by the listener, which is told of each change.
 */
package com.alsato.boost.appmanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.appmanager.core.AppSizeCache;
import com.alsato.boost.appmanager.model.AppSizeInfo;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.appmanager.ui.listener.AppListListener;
import com.alsato.boost.common.ui.CommonUtils;
import com.bumptech.glide.Glide;
import com.welvelix.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The apps of one tab, sorted by the tab's order and filtered by the search text. Each row shows
 * the icon, name, size and date, and a check box for the shared selection.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> implements Filterable {
    private final Context context;
    private final AppListListener listener;
    private final Comparator<AppInfo> comparator;
    /**
     * Sorted copy of the last list given to setApps; every filter run starts from here.
     */
    private List<AppInfo> allApps = new ArrayList<>();
    /**
     * The rows on screen; this list is replaced as a whole, never edited in place.
     */
    private List<AppInfo> apps = new ArrayList<>();
    /**
     * Null until the first filter result is published; a null or empty text shows every app.
     */
    private CharSequence searchText;

    public AppListAdapter(Context context, AppListListener listener, Comparator<AppInfo> comparator) {
        this.context = context;
        this.listener = listener;
        this.comparator = comparator;
    }

    /**
     * Takes the screen's app list, sorts it and applies the current search text.
     */
    public void setApps(List<AppInfo> appInfos) {
        // Copying keeps the sort from reordering the caller's list, and null becomes an empty
        // list.
        allApps = appInfos == null ? new ArrayList<AppInfo>() : new ArrayList<>(appInfos);
        Collections.sort(allApps, comparator);
        // Without reapplying the search, a new list would show all apps while the search box still
        // holds text.
        apps = filterApps(searchText);
        notifyDataSetChanged();
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    private List<AppInfo> filterApps(CharSequence text) {
        if (text == null || text.length() == 0) {
            return new ArrayList<>(allApps);
        }
        // Both sides are lower-cased with the default locale so matching ignores case: "Map"
        // matches a label "Maps" and also a package name such as com.example.maps.
        String query = text.toString().toLowerCase(Locale.getDefault());
        List<AppInfo> result = new ArrayList<>();
        for (AppInfo app : allApps) {
            // A null label is skipped, but the package name can still match.
            if ((app.appName != null && app.appName.toLowerCase(Locale.getDefault()).contains(query))
                    || app.packageName.toLowerCase(Locale.getDefault()).contains(query)) {
                result.add(app);
            }
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Filter runs this off the main thread; it only reads allApps and changes no
                // field.
                List<AppInfo> filtered = filterApps(constraint);
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The search text is stored here, on the main thread, together with the list that
                // is shown.
                searchText = constraint;
                apps = (List<AppInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.appmanager_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final AppInfo app = apps.get(position);
        Glide.with(context).load(app).into(holder.iconView);
        holder.nameView.setText(app.appName);
        // The size may not be measured yet; in that case a fixed string resource is shown in its
        // place.
        AppSizeInfo sizeInfo = AppSizeCache.getInstance().getSizeInfo(app.packageName);
        holder.sizeView.setText(sizeInfo != null ? SizeFormatter.formatSize(sizeInfo.size) : context.getString(R.string.as));
        holder.dateView.setText(CommonUtils.formatRelativeTime(context, app.date));
        // The selection comes from the listener at bind time, so every tab checks the same shared
        // set.
        final SelectionCallback selection = listener.getSelectionCallback();
        holder.checkBox.setChecked(selection.isSelected(app.packageName));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again at click time rather than taken from the bind, since
                // another tab may have changed it.
                if (selection.isSelected(app.packageName)) {
                    selection.unselect(app.packageName);
                } else {
                    selection.select(app.packageName);
                    // Only selecting enters selection mode; unselecting the last app does not
                    // leave it here.
                    if (!listener.isSelectionMode()) {
                        listener.enterSelectionMode();
                    }
                }
                // Called after every click, once the selection has changed.
                listener.notifySelectionChanged();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter's context to be a FragmentActivity.
                AppManagerActivity.AppActionDialog.newInstance(app).showSafely((FragmentActivity) context, "app_action_dialog");
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static final class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView sizeView;
        final TextView dateView;
        final CheckBox checkBox;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.appmanager_item_icon);
            nameView = itemView.findViewById(R.id.appmanager_item_name);
            sizeView = itemView.findViewById(R.id.appmanager_item_size);
            dateView = itemView.findViewById(R.id.appmanager_item_date);
            checkBox = itemView.findViewById(R.id.appmanager_item_check);
        }
    }

    /**
     * The one selection that all tabs share; select and unselect return whether it changed.
     */
    public interface SelectionCallback {
        boolean isSelected(String pkgName);

        boolean unselect(String pkgName);

        boolean select(String pkgName);
    }
}
