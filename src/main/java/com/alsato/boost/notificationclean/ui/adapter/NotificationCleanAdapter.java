/*
 * Maps RecyclerView positions onto up to two leading rows and the stored junk records. The records
 * are offset by removedCount, so the ones being animated away are skipped. Clicks and swipes on
 * junk rows become record ids passed to Listener, and both the header's close button and a header
 * swipe report onRemindHeaderClosed. The adapter never edits or notifies its own data, so its
 * owner must set new data and notify it after changes.
 */
package com.alsato.boost.notificationclean.ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.notificationclean.core.model.NotificationCleanRecord;
import com.alsato.boost.notificationclean.model.JunkNotificationList;

/**
 * Rows of the notification cleaner: an optional top card, the "cleaner is on" header while it is
 * shown, then the junk notifications. The first removedCount junk rows are hidden while the clean
 * animation removes them.
 */
public class NotificationCleanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchCallback.ItemTouchListener {

    public interface Listener {
        void onNotificationClicked(int notificationId, String packageName);

        void onNotificationRemoved(int notificationId);

        void onRemindHeaderClosed();
    }

    private static final int TYPE_TOP_CARD = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_JUNK = 2;

    private final Context context;
    /**
     * Null until setJunkNotifications is called; the counts treat null as an empty list.
     */
    private JunkNotificationList junkNotifications;
    private boolean showRemindHeader;

    /**
     * May be null; every callback site checks it first.
     */
    public Listener listener;
    public boolean hasTopCard = false;
    public CardView topCard;
    /**
     * Number of leading records that getRecord and the counts skip.
     */
    public int removedCount;

    public NotificationCleanAdapter(Context context) {
        this.context = context;
    }

    public void setShowRemindHeader(boolean show) {
        showRemindHeader = show;
    }

    public void setJunkNotifications(JunkNotificationList list) {
        junkNotifications = list;
    }

    public boolean isEmpty() {
        return getJunkCount() <= 0;
    }

    private int getJunkCount() {
        // Can go negative when removedCount exceeds the list size; e.g. 3 records with
        // removedCount 5 give -2, which isEmpty and getItemCount treat as empty.
        return junkNotifications == null ? 0 : junkNotifications.getCount() - removedCount;
    }

    private int getLeadingCount() {
        return (hasTopCard ? 1 : 0) + (showRemindHeader ? 1 : 0);
    }

    private NotificationCleanRecord getRecord(int position) {
        // Example: with the top card and header shown (leading count 2) and removedCount 1,
        // position 2 reads index 2 - 2 + 1 = 1, so record 0 stays hidden.
        return junkNotifications.get(position - getLeadingCount() + removedCount);
    }

    @Override
    public int getItemCount() {
        return getLeadingCount() + Math.max(getJunkCount(), 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasTopCard && position == 0) {
            return TYPE_TOP_CARD;
        }
        // The header sits at position 1 after a top card, else at 0.
        if (showRemindHeader && position == (hasTopCard ? 1 : 0)) {
            return TYPE_HEADER;
        }
        return TYPE_JUNK;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TOP_CARD) {
            // The top card row is a bare, full-width CardView built in code; its content is
            // attached in onBindViewHolder.
            CardView card = new CardView(context);
            card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new TopCardViewHolder(card);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.notificationclean_item_header, parent, false));
        }
        return new JunkViewHolder(inflater.inflate(R.layout.notificationclean_item_junk, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopCardViewHolder) {
            CardView card = (CardView) holder.itemView;
            card.removeAllViews();
            // Clearing first lets a rebound holder drop its old content. If topCard still sits in
            // another holder's card, it is not moved and this card stays empty, since adding a
            // view that already has a parent throws.
            if (topCard != null && topCard.getParent() == null) {
                card.addView(topCard);
            }
            return;
        }
        if (!(holder instanceof JunkViewHolder)) {
            return;
        }
        JunkViewHolder junkHolder = (JunkViewHolder) holder;
        NotificationCleanRecord record = getRecord(position);
        PackageManager pm = context.getPackageManager();
        // Falls back to the package name and a default icon when the package is no longer
        // installed.
        CharSequence appName = record.packageName;
        try {
            ApplicationInfo info = pm.getApplicationInfo(record.packageName, 0);
            appName = pm.getApplicationLabel(info);
            junkHolder.iconView.setImageDrawable(pm.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException e) {
            junkHolder.iconView.setImageResource(R.drawable.mm);
        }
        // An empty or null title shows the app label instead.
        junkHolder.titleView.setText(TextUtils.isEmpty(record.title) ? appName : record.title);
        junkHolder.textView.setText(record.text);
        // Only the time of day is shown, not the date.
        junkHolder.timeView.setText(DateUtils.formatDateTime(context, record.postTime, DateUtils.FORMAT_SHOW_TIME));
    }

    /**
     * Moves change nothing; rows keep their stored order.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
    }

    @Override
    public void onItemSwiped(int position) {
        if (listener == null) {
            return;
        }
        // Swiping the top card reports nothing. A junk swipe passes the record id and leaves the
        // actual removal to the listener.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            listener.onRemindHeaderClosed();
        } else if (viewType == TYPE_JUNK) {
            listener.onNotificationRemoved(getRecord(position).id);
        }
    }

    private static final class TopCardViewHolder extends RecyclerView.ViewHolder {
        TopCardViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Non-static so the close button can reach the adapter's current listener.
     */
    private final class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.notificationclean_header_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemindHeaderClosed();
                    }
                }
            });
        }
    }

    private final class JunkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView iconView;
        final TextView titleView;
        final TextView textView;
        final TextView timeView;

        JunkViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.notificationclean_icon);
            titleView = itemView.findViewById(R.id.notificationclean_title);
            textView = itemView.findViewById(R.id.notificationclean_text);
            timeView = itemView.findViewById(R.id.notificationclean_time);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while the row is being removed or before layout; the click is
            // then dropped.
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            NotificationCleanRecord record = getRecord(position);
            listener.onNotificationClicked(record.id, record.packageName);
        }
    }
}
