/*
 * RecyclerView adapter that shows one icon per running app, loading each icon with Glide from the
 * RunningApp object itself; callers assign the apps list directly, and a null list shows no rows.
 */
package com.alsato.boost.autoboost.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.R;
import com.alsato.boost.common.glide.GlideRequests;
import com.alsato.boost.phoneboost.model.RunningApp;

import java.util.List;

public final class RunningAppAdapter extends RecyclerView.Adapter {
    /**
     * Assigned directly by callers; a null list makes getItemCount return 0.
     */
    public List<RunningApp> apps;
    private Activity activity;

    public RunningAppAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.es, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        // The RunningApp itself is the Glide model, loaded into the holder's ImageView through the
        // app's GlideRequests type.
        RunningApp app = this.apps.get(position);
        ((GlideRequests) Glide.with(this.activity))
                .load(app)
                .into(appViewHolder.icon);
    }

    @Override
    public final int getItemCount() {
        if (this.apps == null) {
            return 0;
        }
        return this.apps.size();
    }

    /**
     * Holds the icon view, so findViewById runs once per holder rather than on every bind.
     */
    final class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        AppViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.gw);
        }
    }
}
