/*
 * Lists the per-app usage records of an AppUsageData under a header that gives the total in whole
 * hours. Position 0 is the header (view type 1), and each later position maps to
 * records.get(position - 1). So the list has one more row than there are records, or no rows when
 * summary is null or empty. Each row shows its position as a rank, the name from
 * NetworkUtils.getAppName for the package, a single-unit duration, and an icon that Glide loads
 * from the record.
 */
package com.alsato.boost.appdiary.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.R;
import com.alsato.boost.appdiary.model.AppUsageData;
import com.alsato.boost.appdiary.model.AppUsageRecord;
import com.alsato.boost.common.glide.GlideRequests;
import com.welvelix.common.util.NetworkUtils;

public final class AppDiaryHourAdapter extends RecyclerView.Adapter {

    /**
     * Set by the caller. The adapter makes no notify call of its own, so assigning this does not
     * refresh the list.
     */
    public AppUsageData summary;

    private Activity activity;

    public AppDiaryHourAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hh, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ep, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Integer division truncates: 5,400,000 ms of total usage shows as 1 hour.
        if (getItemViewType(position) == 1) {
            ((HeaderViewHolder) holder).totalText.setText(Html.fromHtml(activity.getString(R.string.a0o,
                    summary.totalUsageTime / (60L * 60L * 1000L))));
            return;
        }

        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        AppUsageRecord appUsageRecord = summary.records.get(position - 1);
        itemHolder.indexText.setText(String.valueOf(position));
        itemHolder.dateText.setText(NetworkUtils.getAppName(activity, appUsageRecord.packageName));

        // The shared row layout also holds a start-time view, which hourly rows hide.
        itemHolder.startTimeText.setVisibility(View.GONE);

        // Picks one truncated unit: hours when over an hour, minutes when over a minute, otherwise
        // seconds. For example, 90,000 ms gives 1 with string rq. Exactly 3,600,000 ms is not over
        // an hour, so it shows 60 minutes.
        itemHolder.durationText.setText(appUsageRecord.usageTime > (3600L * 1000L) ?
                activity.getString(R.string.rp, appUsageRecord.usageTime / (3600L * 1000L)) :
                appUsageRecord.usageTime > (60L * 1000L) ?
                        activity.getString(R.string.rq, appUsageRecord.usageTime / (60L * 1000L)) :
                        activity.getString(R.string.rr, appUsageRecord.usageTime / 1000L));

        GlideRequests glideRequests = (GlideRequests) Glide.with(activity);
        glideRequests.load(appUsageRecord).into(itemHolder.iconView);
    }

    @Override
    public final int getItemCount() {
        // An empty record list gives no rows at all, not a lone header.
        return summary == null || summary.records.isEmpty() ? 0 : summary.records.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView totalText;

        HeaderViewHolder(View view) {
            super(view);
            totalText = view.findViewById(R.id.xi);
        }
    }

    final class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView indexText;
        ImageView iconView;
        TextView dateText;
        TextView startTimeText;
        TextView durationText;

        ItemViewHolder(View view) {
            super(view);
            indexText = view.findViewById(R.id.w8);
            iconView = view.findViewById(R.id.gw);
            dateText = view.findViewById(R.id.tk);
            startTimeText = view.findViewById(R.id.vl);
            durationText = view.findViewById(R.id.xw);
        }
    }
}
