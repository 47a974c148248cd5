/*
 * Binds a list of bookmarks to RecyclerView rows, and picks each row's layout when its holder is
 * created: the list layout when bookmarkItemListener is set, the grid layout otherwise. Each bind
 * looks up the bookmark's favicon through BookmarkManager and falls back to a fixed drawable.
 * Whether the inflated row has a url view tells the bind step which layout it is filling. Clicks
 * go to bookmarkItemListener first, and to listener only when no item listener is set.
 */
package com.alsato.boost.securebrowser.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.securebrowser.business.BookmarkManager;
import com.alsato.boost.securebrowser.business.BrowserUtils;
import com.alsato.boost.securebrowser.model.BookmarkItem;

import java.util.List;

/**
 * Bookmarks as home-grid tiles (listener) or, once bookmarkItemListener is set, as list rows with
 * an edit button.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {
    private final Context context;
    /**
     * Read directly by getItemCount and onBindViewHolder; a null list counts as empty.
     */
    public List<BookmarkItem> bookmarkList;
    public Listener listener;
    public BookmarkItemListener bookmarkItemListener;

    public interface Listener {
        void onBookmarkClicked(BookmarkItem bookmarkItem);
    }

    public interface BookmarkItemListener {
        void onBookmarkEdit(BookmarkItem bookmarkItem);

        void onBookmarkClick(BookmarkItem bookmarkItem);
    }

    public BookmarkAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return bookmarkList == null ? 0 : bookmarkList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Read once per holder, so holders created before bookmarkItemListener is set keep the
        // grid layout.
        int layout = bookmarkItemListener != null ? R.layout.browser_bookmark_list_item : R.layout.browser_bookmark_grid_item;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookmarkItem item = bookmarkList.get(position);
        holder.titleView.setText(item.title);
        // The favicon is fetched again on every bind rather than kept in the holder.
        Bitmap favicon = BookmarkManager.getInstance(context).getFavicon(item.url);
        if (favicon != null) {
            holder.iconView.setImageBitmap(favicon);
        } else {
            holder.iconView.setImageResource(R.drawable.n4);
        }
        // findViewById returns null for ids missing from the inflated layout, so a non-null
        // urlView means this row came from the list layout, which also holds the edit button.
        if (holder.urlView != null) {
            holder.urlView.setText(item.url);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookmarkItemListener.onBookmarkEdit(item);
                }
            });
        } else {
            // Grid tiles color their title to follow dark mode; list rows keep the color their
            // layout gives them.
            holder.titleView.setTextColor(ContextCompat.getColor(context,
                    BrowserUtils.isDarkModeEnabled(context) ? R.color.b5 : R.color.b9));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item listener wins when both listeners are set.
                if (bookmarkItemListener != null) {
                    bookmarkItemListener.onBookmarkClick(item);
                } else if (listener != null) {
                    listener.onBookmarkClicked(item);
                }
            }
        });
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;
        final TextView urlView;
        final View editButton;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.browser_bookmark_icon);
            titleView = itemView.findViewById(R.id.browser_bookmark_title);
            urlView = itemView.findViewById(R.id.browser_bookmark_url);
            editButton = itemView.findViewById(R.id.browser_bookmark_edit);
        }
    }
}
