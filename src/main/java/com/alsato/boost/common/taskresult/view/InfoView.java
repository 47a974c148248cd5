/*
 * Builds a general-purpose result card from a CardResultItem on every bind(). A fresh layout is
 * inflated each time. Each optional part (title, description, icon, progress bar, app-icon strip,
 * action button) is shown or hidden according to whether the item supplies it. The finished layout
 * then replaces the card's previous content. unbind() has nothing to release.
 */
package com.alsato.boost.common.taskresult.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.common.glide.GlideRequests;
import com.alsato.boost.common.taskresult.model.CardResultItem;
import com.welvelix.common.util.DimensionUtils;
import com.welvelix.common.ui.view.HorizontalProgressBar;

import java.util.List;

/**
 * 该类实现了通用的任务结果卡片，显示关于任务结果的介绍。
 */
public final class InfoView extends TaskResultItemView<CardResultItem> {

    public InfoView(Context context) {
        super(context);
    }

    @Override
    public void bind() {
        // There is no null check, so calling bind() before setData() throws when data.title is
        // read.
        CardResultItem data = getData();

        View contentView = View.inflate(getContext(), R.layout.ic, null);

        TextView titleTextView = contentView.findViewById(R.id.xq);
        if (!TextUtils.isEmpty(data.title)) {
            titleTextView.setText(data.title);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        TextView descriptionTextView = contentView.findViewById(R.id.uc);
        if (!TextUtils.isEmpty(data.description)) {
            descriptionTextView.setText(data.description);
            descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        ImageView iconImageView = contentView.findViewById(R.id.je);
        // Only a positive resource id is shown; 0 or a negative value hides the icon.
        if (data.iconResId > 0) {
            iconImageView.setImageResource(data.iconResId);
            iconImageView.setVisibility(View.VISIBLE);
        } else {
            iconImageView.setVisibility(View.GONE);
        }

        View iconBackground = contentView.findViewById(R.id.kw);
        // The icon background colour is applied every time, whether or not the icon is shown.
        iconBackground.setBackgroundColor(data.backgroundColor);

        HorizontalProgressBar progressBar = contentView.findViewById(R.id.n2);
        // Progress values are meant for a 0–100 scale, matching the max set below.
        if (data.showProgress) {
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(data.progress);
            progressBar.setBackgroundColor(data.progressBackgroundColor);
            progressBar.setForegroundColor(data.progressColor);
            progressBar.setMax(100);
        } else {
            progressBar.setVisibility(GONE);
        }

        // The strip is filled only for a non-empty list; otherwise the apps layout keeps whatever
        // visibility the inflated XML gives it.
        if (data.appList != null && data.appList.size() > 0) {
            LinearLayout appsLayout = contentView.findViewById(R.id.gh);
            appsLayout.removeAllViews();
            List<AppInfo> displayedApps = data.appList;
            boolean hasMoreApps = data.hasMore;

            appsLayout.removeAllViews();
            appsLayout.setVisibility(VISIBLE);
            // Each icon is a 30 dp square with a 5 dp end margin; the ellipsis below uses the same
            // box so it lines up with the icons.
            int iconSize = DimensionUtils.dpToPx(getContext(), 30);
            int i = 0;
            for (AppInfo appInfo : displayedApps) {
                // i counts icons already added, so the loop stops after indices 0, 1 and 2. A list
                // of five apps shows three icons.
                if (i > 2) {
                    // 最多显示3个图标
                    break;
                }

                ImageView iconView = new ImageView(getContext());
                LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                iconLayoutParams.setMarginEnd(DimensionUtils.dpToPx(getContext(), 5));
                appsLayout.addView(iconView, iconLayoutParams);
                ((GlideRequests) Glide.with(getContext())).load(appInfo).into(iconView);

                i++;
            }

            // 显示更多图标的省略号
            if (hasMoreApps) {
                TextView moreAppView = new TextView(getContext());
                moreAppView.setText("...");
                moreAppView.setTextColor(getContext().getResources().getColor(R.color.hh));
                moreAppView.setTextSize(16);
                moreAppView.setTypeface(null, Typeface.BOLD);
                LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                iconLayoutParams.setMarginEnd(DimensionUtils.dpToPx(getContext(), 5));
                appsLayout.addView(moreAppView, iconLayoutParams);
            }
        }

        Button actionButton = contentView.findViewById(R.id.bn);
        if (!TextUtils.isEmpty(data.actionText)) {
            actionButton.setText(data.actionText);
            actionButton.setVisibility(VISIBLE);
            // Without an actionClickListener the button is still shown with its text but gets no
            // click handler. ButtonClickListener receives the whole item.
            if (data.actionClickListener != null) {
                actionButton.setOnClickListener(new ButtonClickListener(this, data));
            }
        } else {
            actionButton.setVisibility(GONE);
        }

        // Previous children are cleared so rebinding a recycled card does not stack layouts.
        removeAllViews();
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void unbind() {

    }
}
