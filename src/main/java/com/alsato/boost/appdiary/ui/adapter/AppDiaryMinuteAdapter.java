/*
 * Lists the per-app usage records of an AppUsageData under a header that gives the total in whole
 * minutes. It uses the same header-then-records positions and row layout as AppDiaryHourAdapter.
 * Each row shows its rank, the name from NetworkUtils.getAppName for the package, the start time
 * as HH:mm, a duration from DurationFormatter, and an icon loaded by Glide.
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
import com.alsato.boost.appdiary.business.DurationFormatter;
import com.alsato.boost.common.glide.GlideRequests;
import com.welvelix.common.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AppDiaryMinuteAdapter extends RecyclerView.Adapter {

    /**
     * Assigned by the caller. The adapter makes no notify call of its own, so setting this does
     * not redraw the list.
     */
    public AppUsageData summary;

    /**
     * 24-hour time without a date, formatted in the default time zone, so 2:05 pm shows as 14:05.
     * Locale.US keeps the digits Latin whatever the device locale.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private Activity activity;

    public AppDiaryMinuteAdapter(Activity activity) {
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
        // The header total is converted to minutes by integer division, so 150,000 ms shows as 2.
        if (getItemViewType(position) == 1) {
            ((HeaderViewHolder) holder).totalText.setText(Html.fromHtml(activity.getString(R.string.a0p,
                    summary.totalUsageTime / (60L * 1000L))));
            return;
        }

        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Records start at adapter position 1, so the record index is one less. The rank text is
        // the position itself, which is 1 for the first record.
        AppUsageRecord appUsageRecord = summary.records.get(position - 1);
        itemHolder.indexText.setText(String.valueOf(position));
        itemHolder.dateText.setText(NetworkUtils.getAppName(activity, appUsageRecord.packageName));
        itemHolder.startTimeText.setText(activity.getString(R.string.x0, timeFormat.format(appUsageRecord.startTime)));
        itemHolder.durationText.setText(DurationFormatter.format(activity, appUsageRecord.usageTime));

        GlideRequests glideRequests = (GlideRequests) Glide.with(activity);
        glideRequests.load(appUsageRecord).into(itemHolder.iconView);
    }

    @Override
    public final int getItemCount() {
        // A null summary or no records gives zero rows. Otherwise there is one header plus one row
        // per record, so 3 records give 4 rows.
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
