/*
 * Shows the entries of the latest suggestion result, narrowed by a filter string, as rows that
 * report the entry's url when clicked. setSuggestionItem and setFilter both store their input and
 * rebuild shownEntries through refresh, which notifies the RecyclerView of the whole data set. The
 * locked flag hides every row through getItemCount without touching shownEntries.
 */
package com.alsato.boost.securebrowser.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.securebrowser.model.SuggestionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the held suggestion entries that contain the filter text; nothing while locked.
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> {
    private final Context context;
    private final SuggestionListener listener;
    public boolean locked;
    /**
     * The last result handed in through setSuggestionItem; its query decides whether a pending
     * filter still applies.
     */
    private SuggestionItem suggestionItem;
    /**
     * Null means no narrowing: refresh then matches against the empty string, which every url
     * contains.
     */
    private String filter;
    private final List<SuggestionItem.Entry> shownEntries = new ArrayList<>();

    public interface SuggestionListener {
        void onSuggestionClick(String url);
    }

    public SuggestionAdapter(Context context, SuggestionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setSuggestionItem(SuggestionItem suggestionItem) {
        this.suggestionItem = suggestionItem;
        // Text typed while this query ran still narrows its answer; any other filter is stale.
        if (filter != null && (suggestionItem == null || !filter.startsWith(suggestionItem.query))) {
            filter = null;
        }
        refresh();
    }

    public void setFilter(String filter) {
        this.filter = filter;
        refresh();
    }

    private void refresh() {
        shownEntries.clear();
        if (suggestionItem != null) {
            String text = filter == null ? "" : filter.toLowerCase(Locale.getDefault());
            for (SuggestionItem.Entry entry : suggestionItem.entries) {
                // An entry is kept when its url or its non-null title contains the text.
                if (entry.url.toLowerCase(Locale.getDefault()).contains(text)
                        || (entry.title != null && entry.title.toLowerCase(Locale.getDefault()).contains(text))) {
                    shownEntries.add(entry);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // locked is only read here; setting it does not notify the RecyclerView by itself.
        return locked ? 0 : shownEntries.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.browser_suggestion_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SuggestionItem.Entry entry = shownEntries.get(position);
        // A null title leaves the title view empty.
        holder.titleView.setText(entry.title);
        holder.urlView.setText(entry.url);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSuggestionClick(entry.url);
                }
            }
        });
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView urlView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.browser_suggestion_title);
            urlView = itemView.findViewById(R.id.browser_suggestion_url);
        }
    }
}
