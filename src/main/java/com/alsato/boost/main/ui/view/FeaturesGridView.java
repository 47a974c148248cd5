/*
 * Builds a three-column grid in code at construction. Feature titles and icons are walked by
 * index, every third item opens a new row, and each click passes its 1-based feature id to the
 * listener. Each item is an icon on a white disc with a hidden count badge and a white title.
 * setPrimaryColor later walks featureViews to retint every icon through its holder tag.
 */
package com.alsato.boost.main.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.alsato.boost.R;

/**
 * Grid of the six entry features, three a row. Feature ids are 1 junk clean, 2 phone boost, 3 CPU
 * cooler, 4 battery saver, 5 app manager and 6 antivirus. Each item view is kept in featureViews
 * under its id, with a FeatureViewHolder as its tag.
 */
public class FeaturesGridView extends LinearLayout {
    /**
     * FEATURE_TITLES and FEATURE_ICONS are read by the same index and must stay the same length.
     * Entry i belongs to feature id i + 1.
     */
    private static final int[] FEATURE_TITLES = {R.string.main_feature_junk, R.string.main_feature_memory,
            R.string.main_feature_cpu, R.string.main_feature_battery, R.string.main_feature_apps,
            R.string.main_feature_antivirus};
    private static final int[] FEATURE_ICONS = {R.drawable.hq, R.drawable.main_ic_memory, R.drawable.hp,
            R.drawable.ho, R.drawable.main_ic_apps, R.drawable.hn};

    public interface FeaturesGridViewListener {
        void onFeatureClicked(int feature);
    }

    public static class FeatureViewHolder {
        public ImageView iconImageView;
        public TextView titleTextView;
        public TextView badgeTextView;
    }

    public SparseArray<View> featureViews = new SparseArray<>();
    private FeaturesGridViewListener listener;

    public FeaturesGridView(Context context) {
        this(context, null);
    }

    public FeaturesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < FEATURE_TITLES.length; i++) {
            // The first pass always creates a row, so row is set before it is used. Items 0 to 2
            // go in the first row, and items 3 to 5 in the second.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // feature is copied into a final local so each handler reports its own id.
            final int feature = i + 1;
            View itemView = createItemView(context, FEATURE_ICONS[i], FEATURE_TITLES[i]);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFeatureClicked(feature);
                    }
                }
            });
            // Zero width with weight 1 splits each row into three equal columns.
            row.addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            featureViews.put(feature, itemView);
        }
    }

    private View createItemView(Context context, int iconResId, int titleResId) {
        int padding = dp(8);
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
        itemView.setPadding(padding, padding, padding, padding);

        FeatureViewHolder holder = new FeatureViewHolder();
        FrameLayout iconFrame = new FrameLayout(context);
        holder.iconImageView = new ImageView(context);
        holder.iconImageView.setImageResource(iconResId);
        // The icon, tinted with the theme colour, sits on a white disc.
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(0xFFFFFFFF);
        holder.iconImageView.setBackground(disc);
        // With 10dp padding inside the 40dp view, the icon drawable fills only the central 20dp of
        // the disc.
        holder.iconImageView.setPadding(dp(10), dp(10), dp(10), dp(10));
        iconFrame.addView(holder.iconImageView, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));
        holder.badgeTextView = new AppCompatTextView(context);
        holder.badgeTextView.setBackgroundResource(R.drawable.main_badge);
        holder.badgeTextView.setTextColor(0xFFFFFFFF);
        holder.badgeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        holder.badgeTextView.setGravity(Gravity.CENTER);
        // The badge starts hidden. A caller shows it and sets its text through the holder, as a
        // 28dp box at the icon frame's top end.
        holder.badgeTextView.setVisibility(GONE);
        iconFrame.addView(holder.badgeTextView, new FrameLayout.LayoutParams(dp(28), dp(28), Gravity.TOP | Gravity.END));
        itemView.addView(iconFrame, new LayoutParams(dp(56), dp(48)));

        holder.titleTextView = new TextView(context);
        holder.titleTextView.setText(titleResId);
        holder.titleTextView.setTextColor(0xFFFFFFFF);
        holder.titleTextView.setGravity(Gravity.CENTER);
        itemView.addView(holder.titleTextView);
        itemView.setTag(holder);
        return itemView;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 3, 8dp gives 24.5, which truncates to 24.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setFeaturesGridViewListener(FeaturesGridViewListener listener) {
        this.listener = listener;
    }

    /**
     * Tints the feature icons with the given colour.
     */
    public void setPrimaryColor(int color) {
        for (int i = 0; i < featureViews.size(); i++) {
            // Every item's tag is the FeatureViewHolder set in createItemView. SRC_ATOP colours
            // only the icon's opaque pixels, and the white disc is the background, so it is left
            // as it is.
            FeatureViewHolder holder = (FeatureViewHolder) featureViews.valueAt(i).getTag();
            holder.iconImageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
