/*
 * Flattens threat categories into one rows list in which each shown category is followed by its
 * items. An adapter position indexes straight into rows, and a row's class picks header or item
 * layout. setCategories drops empty categories and passes the rest to updateVisibleCategories,
 * which rebuilds rows. Neither method notifies the RecyclerView, so a redraw needs a notify call
 * afterwards. The level counts cover only the rows shown. Each item row is coloured by level,
 * labelled by type, and forwards its three buttons to the listener.
 */
package com.alsato.boost.antivirus.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.antivirus.model.ThreatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan result: each non-empty category as a header over its threats. A threat is coloured
 * by its level and has its action, ignore and more buttons.
 */
public class ThreatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and used by onCreateViewHolder to choose a layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Indexed by ThreatItem.type: 0 uninstall, 1 delete, 2 stop, 3 settings. A type outside 0 to 3
     * throws ArrayIndexOutOfBoundsException when the row is bound.
     */
    private static final int[] ACTION_TEXTS = {R.string.antivirus_action_uninstall, R.string.antivirus_action_delete,
            R.string.antivirus_action_stop, R.string.antivirus_action_settings};

    /**
     * Used as the context for inflating rows and resolving colours.
     */
    private final Activity activity;
    public ItemListener listener;
    /**
     * categories holds the list as given, including empty categories. visibleCategories holds only
     * the ones that produced rows.
     */
    public List<ThreatCategory> categories;
    public List<ThreatCategory> visibleCategories = new ArrayList<>();
    /**
     * Holds ThreatCategory headers and ThreatItem rows mixed together, in display order.
     */
    private final List<Object> rows = new ArrayList<>();

    public interface ItemListener {
        void onActionClicked(ThreatItem item);

        void onIgnoreClicked(ThreatItem item);

        void onMoreClicked(View anchor, ThreatItem item);
    }

    public ThreatListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null clears the list.
     */
    public void setCategories(List<ThreatCategory> categories) {
        // A null list is kept as null. visible stays empty, so rows are cleared.
        this.categories = categories;
        List<ThreatCategory> visible = new ArrayList<>();
        if (categories != null) {
            for (ThreatCategory category : categories) {
                // getItemCount returns 0 for a null or empty items list, so such a category gets
                // no header.
                if (category.getItemCount() > 0) {
                    visible.add(category);
                }
            }
        }
        updateVisibleCategories(visible);
    }

    /**
     * Can also be called directly with a chosen subset. It does not filter out empty categories,
     * so an empty category passed here shows a header with count 0. For example, Files(f1,f2),
     * Apps(), Processes(p1) through setCategories gives the rows [Files, f1, f2, Processes, p1],
     * and position 3 is a header.
     */
    public void updateVisibleCategories(List<ThreatCategory> visibleCategories) {
        this.visibleCategories = visibleCategories;
        // rows is rebuilt from scratch, so earlier rows never linger.
        rows.clear();
        for (ThreatCategory category : visibleCategories) {
            rows.add(category);
            rows.addAll(category.items);
        }
    }

    private int count(int level) {
        int count = 0;
        for (Object row : rows) {
            // Counts only item rows, so threats in hidden categories are left out. With f1 and p1
            // as malware and f2 as a risk, getFirstCount returns 2 and getSecondCount returns 1.
            if (row instanceof ThreatItem && ((ThreatItem) row).level == level) {
                count++;
            }
        }
        return count;
    }

    /**
     * Malware shown.
     */
    public int getFirstCount() {
        return count(ThreatItem.LEVEL_MALWARE);
    }

    /**
     * Risks shown.
     */
    public int getSecondCount() {
        return count(ThreatItem.LEVEL_RISK);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's class decides the view type, and headers are the only ThreatCategory rows.
        return rows.get(position) instanceof ThreatCategory ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.antivirus_threat_category, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.antivirus_threat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The holder class matches the view type that getItemViewType gave for this same position.
        if (holder instanceof HeaderViewHolder) {
            ThreatCategory category = (ThreatCategory) row;
            ((HeaderViewHolder) holder).iconView.setImageResource(category.iconResId);
            ((HeaderViewHolder) holder).titleView.setText(category.title);
            ((HeaderViewHolder) holder).countView.setText(String.valueOf(category.getItemCount()));
            return;
        }
        final ThreatItem item = (ThreatItem) row;
        // Declared final so the more-button click can pass this holder's button.
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The colour is resolved once and shared by the level bar and the description text.
        int color = ContextCompat.getColor(activity, item.level == ThreatItem.LEVEL_MALWARE ? R.color.z : R.color.a3);
        itemHolder.levelView.setBackgroundColor(color);
        itemHolder.titleView.setText(item.title);
        itemHolder.descriptionView.setText(item.description);
        itemHolder.descriptionView.setTextColor(color);
        itemHolder.actionButton.setText(ACTION_TEXTS[item.type]);
        itemHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClicked(item);
                }
            }
        });
        itemHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIgnoreClicked(item);
                }
            }
        });
        itemHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The button view itself is passed as the anchor along with the item.
                    listener.onMoreClicked(itemHolder.moreButton, item);
                }
            }
        });
    }

    /**
     * Views of a category header row, found once per inflated layout.
     */
    static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;
        final TextView countView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.antivirus_category_icon);
            titleView = itemView.findViewById(R.id.antivirus_category_title);
            countView = itemView.findViewById(R.id.antivirus_category_count);
        }
    }

    /**
     * Views of a threat row, found once per inflated layout. levelView is the bar that shows the
     * level colour.
     */
    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final View levelView;
        final TextView titleView;
        final TextView descriptionView;
        final Button actionButton;
        final View ignoreButton;
        final View moreButton;

        ItemViewHolder(View itemView) {
            super(itemView);
            levelView = itemView.findViewById(R.id.antivirus_item_level);
            titleView = itemView.findViewById(R.id.antivirus_item_title);
            descriptionView = itemView.findViewById(R.id.antivirus_item_description);
            actionButton = itemView.findViewById(R.id.antivirus_item_action);
            ignoreButton = itemView.findViewById(R.id.antivirus_item_ignore);
            moreButton = itemView.findViewById(R.id.antivirus_item_more);
        }
    }
}
