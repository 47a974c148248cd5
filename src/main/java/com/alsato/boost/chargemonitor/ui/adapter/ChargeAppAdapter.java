package com.alsato.boost.chargemonitor.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.chargemonitor.model.RingtoneItem;

import java.util.List;

public final class ChargeAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<RingtoneItem> items;
    /**
     * -1 checks no row; the value is an adapter position that includes the none row, so item index
     * i is selected with i + 1.
     */
    public int selectedPosition = -1;
    public OnItemSelectedListener listener;
    Context context;

    public ChargeAppAdapter(Context context) {
        // Only the application context is kept, and it is used for the none row's title.
        this.context = context.getApplicationContext();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fd, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With null items the count is still 1, but binding returns early, so the none row keeps
        // its inflated text and check state.
        if (items == null) {
            return;
        }

        ViewHolder viewHolder = (ViewHolder) holder;
        if (position == 0) {
            viewHolder.titleView.setText(context.getString(R.string.r7));
            viewHolder.checkView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        } else {
            RingtoneItem item = items.get(position - 1);
            viewHolder.titleView.setText(item.title);
            viewHolder.checkView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public final int getItemCount() {
        // For example, 3 items give 4 rows, and a null list gives just the none row.
        return items != null ? items.size() + 1 : 1;
    }

    public interface OnItemSelectedListener {
        /**
         * @param position The clicked position, 0 means None ringtone
         */
        void onItemSelected(int position, RingtoneItem item);
    }

    final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView checkView;
        TextView titleView;

        ViewHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.h_);
            titleView = itemView.findViewById(R.id.v7);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            int clickPosition = getAdapterPosition();
            // Taps are dropped when there is no listener or no item list, so the none row cannot
            // be chosen before items are set.
            if (listener != null && items != null && clickPosition != RecyclerView.NO_POSITION) {
                RingtoneItem item;
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) during layout changes,
                // and such taps are dropped above, so only row 0 takes the <= 0 branch.
                if (clickPosition <= 0) { //Click None RingtoneItem
                    // A new none item is built on each tap; it is never stored in items.
                    item = new RingtoneItem();
                    item.uri = Uri.parse("content://none");
                    item.title = context.getString(R.string.r7);
                } else {
                    item = items.get(clickPosition - 1);
                }

                listener.onItemSelected(clickPosition, item);
            }
        }
    }
}
