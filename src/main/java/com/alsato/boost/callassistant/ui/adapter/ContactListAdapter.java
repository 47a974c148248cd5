/*
 * Base adapter for call assistant's lists. Each row is inflated from one layout into a holder with
 * a title, a subtitle and an icon. Subclasses fill those views in bind and decide what a tap on
 * the row or on the icon does. The rows come from the public items list, which callers replace and
 * then refresh.
 */
package com.alsato.boost.callassistant.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of call assistant's lists: a title, a line below it and an icon that acts on the row.
 */
public abstract class ContactListAdapter<T> extends RecyclerView.Adapter<ContactListAdapter.RowHolder> {
    /**
     * Callers may swap this list directly, as CallBlockHistoryActivity does. They must then call
     * notifyDataSetChanged, because nothing here notices the change.
     */
    public List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.callassistant_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        // The item is captured for the listeners below. Holders are recycled, so both listeners
        // are set again on every bind to point at the item now shown.
        final T item = items.get(position);
        bind(holder, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(item);
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick(item);
            }
        });
    }

    /**
     * Called on every bind, including after notifyDataSetChanged, so it must set every view it
     * uses rather than relying on the holder's earlier state.
     */
    protected abstract void bind(RowHolder holder, T item);

    protected abstract void onRowClick(T item);

    protected abstract void onIconClick(T item);

    /**
     * Looks up the three child views once per inflated row, so binding needs no findViewById
     * calls.
     */
    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView subtitle;
        public final ImageView icon;

        RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.w1);
            subtitle = view.findViewById(R.id.w8);
            icon = view.findViewById(R.id.h_);
        }
    }
}
