/*
 * Renders a card of recommended apps from an AdResultItem: a title, a recommend button, and one
 * row per app with a Glide-loaded icon, a name and a click handler. Each bind() builds a fresh
 * layout while the card is hidden. The layout replaces the card's content and becomes visible only
 * if at least one row was added. unbind() has nothing to release.
 */
package com.alsato.boost.common.taskresult.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.R;
import com.alsato.boost.common.taskresult.model.AdResultItem;
import com.welvelix.common.Logger2;

public class AppListView extends TaskResultItemView<AdResultItem> {

    private static final Logger2 logger = Logger2.createLogger(AppListView.class);

    public AppListView(Context context) {
        super(context);
    }

    @Override
    public void bind() {
        AdResultItem data = getData();

        // Hidden first, so an empty app list leaves the card GONE rather than showing an empty
        // frame.
        setVisibility(GONE);
        View contentView = View.inflate(getContext(), R.layout.ig, null);
        LinearLayout appsLayout = contentView.findViewById(R.id.kl);

        TextView titleTextView = contentView.findViewById(R.id.xq);
        titleTextView.setText(data.title);

        Button recommendButton = contentView.findViewById(R.id.bd);
        recommendButton.setOnClickListener(new RecommendButtonListener(this, data));

        // data.apps must not be null, since the for-each would throw on it.
        for (AdResultItem.RecommendedApp app : data.apps) {
            View view = View.inflate(getContext(), R.layout.ih, null);
            ImageView iconImageView = view.findViewById(R.id.gw);
            Glide.with(getContext()).load(app.iconUrl).into(iconImageView);

            TextView textView = view.findViewById(R.id.tk);
            textView.setText(app.name);

            View actionButtonGroup = view.findViewById(R.id.b7);
            AppItemClickListener itemClickListener = new AppItemClickListener(this, app);
            // The row and its action button share one listener, so tapping either triggers the
            // same action for that app.
            actionButtonGroup.setOnClickListener(itemClickListener);
            view.setOnClickListener(itemClickListener);

            appsLayout.addView(view);
        }

        if (appsLayout.getChildCount() <= 0) {
            logger.debug("No app, don't startAnimation self product.");
            // Returning early keeps any earlier content as children, but the card stays GONE.
            return;
        }
        // Old children are removed so a rebind replaces the content instead of stacking a second
        // copy.
        removeAllViews();
        this.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(VISIBLE);
    }

    @Override
    public void unbind() {

    }
}
