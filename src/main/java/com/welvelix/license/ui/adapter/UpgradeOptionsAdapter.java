/*
 * Shows upgrade options as RecyclerView rows and reports taps to the listener inherited from
 * BaseUpgradeOptionsAdapter. setData replaces the held list. Both binding and clicks index that
 * list by adapter position, so it has to match the rows on screen. Each row shows months or a
 * lifetime label, a free-trial line and a price, and hides the last two when they are absent.
 */
package com.welvelix.license.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.license.R;
import com.welvelix.license.core.model.UpgradeOption;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per option: its period (or lifetime), its free trial and its price once Play reports it.
 */
public final class UpgradeOptionsAdapter extends BaseUpgradeOptionsAdapter<UpgradeOptionsAdapter.OptionViewHolder> {
    private final Activity activity;
    private final List<UpgradeOption> options = new ArrayList<>();

    public UpgradeOptionsAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null clears the list.
     */
    public void setData(List<UpgradeOption> options, int discountPercent) {
        // The list is copied, so later changes to the caller's list do not reach the adapter, but
        // the UpgradeOption objects are shared, so a price set on one appears at its next bind.
        this.options.clear();
        if (options != null) {
            this.options.addAll(options);
        }
    }

    final class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView periodTextView;
        final TextView trialTextView;
        final TextView priceTextView;

        OptionViewHolder(View itemView) {
            super(itemView);
            periodTextView = itemView.findViewById(R.id.tv_period);
            trialTextView = itemView.findViewById(R.id.tv_free_trial);
            priceTextView = itemView.findViewById(R.id.tv_price);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION for a row being removed or not yet laid out, so
            // such taps are dropped instead of indexing out of range.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onUpgradeOptionClicked(options.get(position));
            }
        }
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_upgrade_option, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        UpgradeOption option = options.get(position);
        // Example: periodMonths 3 picks the plural form for 3 and fills in 3; a one-time product
        // shows the lifetime text.
        holder.periodTextView.setText(option.isSubscription()
                ? activity.getResources().getQuantityString(R.plurals.upgrade_option_months, option.periodMonths, option.periodMonths)
                : activity.getString(R.string.upgrade_option_lifetime));
        holder.trialTextView.setVisibility(option.freeTrial ? View.VISIBLE : View.GONE);
        // The text is set even when the line is hidden, so a recycled row never keeps another
        // option's day count.
        holder.trialTextView.setText(activity.getString(R.string.upgrade_option_free_trial, option.freeTrialDays));
        holder.priceTextView.setVisibility(option.price != null ? View.VISIBLE : View.GONE);
        holder.priceTextView.setText(option.price);
        // A recommended option marks its row as selected, so the row's selected state can make it
        // stand out.
        holder.itemView.setSelected(option.recommended);
    }

    @Override
    public long getItemId(int position) {
        // Options with the same productId get the same id.
        return options.get(position).productId.hashCode();
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
