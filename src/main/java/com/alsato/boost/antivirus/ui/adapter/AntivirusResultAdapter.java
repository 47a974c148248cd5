/*
 * RecyclerView adapter for a flat list of threats. Each row shows the title, the description
 * coloured by level and a remove button. The owning screen sets items and listener directly and
 * calls notifyDataSetChanged itself. A remove click is only forwarded to the listener; the adapter
 * never changes its own list.
 */
package com.alsato.boost.antivirus.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.antivirus.model.ThreatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the ignore list: each threat with the button that takes it off the list.
 */
public class AntivirusResultAdapter extends RecyclerView.Adapter<AntivirusResultAdapter.ItemViewHolder> {
    /**
     * Starts empty, so the list shows no rows before the first load.
     */
    public List<ThreatItem> items = new ArrayList<>();
    /**
     * May be null, in which case remove clicks do nothing.
     */
    public Listener listener;

    public interface Listener {
        void onRemoveClicked(ThreatItem item);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.antivirus_ignore_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Captures the item, not the position, for the click. A row that is rebound later gets a
        // fresh listener for its new item.
        final ThreatItem item = items.get(position);
        holder.titleView.setText(item.title);
        holder.descriptionView.setText(item.description);
        // Malware is drawn in color z and any other level in a3.
        holder.descriptionView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                item.level == ThreatItem.LEVEL_MALWARE ? R.color.z : R.color.a3));
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against the listener not being set yet.
                if (listener != null) {
                    listener.onRemoveClicked(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does not search the view
     * tree again.
     */
    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView descriptionView;
        final View removeButton;

        ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.antivirus_item_title);
            descriptionView = itemView.findViewById(R.id.antivirus_item_description);
            removeButton = itemView.findViewById(R.id.antivirus_ignore_item_remove);
        }
    }
}
