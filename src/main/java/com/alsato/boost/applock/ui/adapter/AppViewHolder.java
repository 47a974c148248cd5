/*
 * Inflates one app row or grid cell, finds its views once, and binds an AppInfo by name and icon.
 * SectionHolder is the plain text title used both for section headers and for the header card.
 */
package com.alsato.boost.applock.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.bumptech.glide.Glide;

/**
 * A row or cell showing one app: icon, name, and a check box or an action button.
 */
final class AppViewHolder extends RecyclerView.ViewHolder {
    final ImageView icon;
    final TextView name;
    final CheckBox check;
    final Button action;

    AppViewHolder(ViewGroup parent, int layoutResId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        // findViewById returns null for ids the inflated layout lacks, so check and action work
        // only with layouts that contain them.
        icon = itemView.findViewById(R.id.applock_item_icon);
        name = itemView.findViewById(R.id.applock_item_name);
        check = itemView.findViewById(R.id.applock_item_check);
        action = itemView.findViewById(R.id.applock_item_action);
    }

    void bind(AppInfo app) {
        name.setText(app.getAppName(itemView.getContext()));
        // Glide cancels any earlier load into the same view, so a recycled holder does not show
        // the previous app's icon.
        Glide.with(icon).load(app).into(icon);
    }

    static final class SectionHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.applock_section_header, parent, false));
            // The header layout's root must itself be a TextView, or this cast fails.
            title = (TextView) itemView;
        }
    }

    static View.OnClickListener NO_CLICK = null;
}
