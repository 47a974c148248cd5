/*
 * Builds a drop-down list from items each time show() runs and displays it under the anchor in a
 * PopupWindow. Each row shows the item's title. Clicking a row first dismisses the window, then
 * reports the item to listener if one is set. items and enabled are read when show() runs, and
 * listener is read when a row is clicked. popupWindow holds the open window until dismiss() clears
 * it.
 */
package com.welvelix.common.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under an anchor view; a picked item is reported to the listener and closes it.
 */
public class ThinkPopupMenu {

    public static class Item {
        public final int id;
        public final String title;

        public Item(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    private final Context context;
    private final View anchor;
    public List<Item> items = new ArrayList<>();
    public OnItemClickListener listener;
    public boolean showIcons;
    /**
     * While false, show() does nothing.
     */
    public boolean enabled = true;
    PopupWindow popupWindow;

    public ThinkPopupMenu(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public void show() {
        // Nothing is shown while the menu is disabled or the item list is null or empty, and
        // popupWindow keeps whatever it held.
        if (!enabled || items == null || items.isEmpty()) {
            return;
        }
        LinearLayout contentView = (LinearLayout) View.inflate(context, R.layout.th_popup_actionbar, null);
        for (final Item item : items) {
            View itemView = View.inflate(context, R.layout.th_popup_action_menu_item, null);
            // The icon view is hidden on every row, so only the title text appears.
            itemView.findViewById(R.id.iv_menu_item_icon).setVisibility(View.GONE);
            ((TextView) itemView.findViewById(R.id.tv_menu_item_name)).setText(item.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before calling the listener means the menu is already closed and
                    // popupWindow is null when the listener runs, so the listener may call show()
                    // again.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            contentView.addView(itemView);
        }
        // Measuring with 0, 0 (UNSPECIFIED both ways) gives the content's natural width, which
        // becomes the window width; the height wraps the content.
        contentView.measure(0, 0);
        popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(),
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable lets a touch outside the window
        // close it; the last constructor argument makes the window focusable.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        // Does nothing when no window is open. Clearing the field turns later calls into no-ops.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
