/*
 * Inflates the lock screen's title bar layout and exposes its parts: the icon and name views, the
 * group that holds them, a second icon view and a menu container. The menu button only toggles the
 * container between shown and gone. Callers add items through addMenuItem, hide the container
 * again with dismissMenu, and fill and switch the exposed views themselves.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.R;

/**
 * The lock screen's title: the app's own icon, or the locked app's icon and name as the top ad
 * card slides in, and a menu button.
 */
public class LockingTitleBar extends LinearLayout {
    private final View appIconNameView;
    private final ImageView iconImageView;
    private final TextView nameTextView;
    private final View alsaToIconView;
    private final LinearLayout menuView;

    public LockingTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.applock_locking_title_bar, this);
        appIconNameView = findViewById(R.id.applock_title_app);
        iconImageView = findViewById(R.id.applock_title_icon);
        nameTextView = findViewById(R.id.applock_title_name);
        alsaToIconView = findViewById(R.id.applock_title_own_icon);
        menuView = findViewById(R.id.applock_title_menu);
        findViewById(R.id.applock_title_menu_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles with GONE rather than INVISIBLE, so the hidden menu takes no space in
                // the layout.
                menuView.setVisibility(menuView.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
    }

    public void addMenuItem(TitleBarMenuItem item) {
        // Items are appended to the menu container in call order.
        menuView.addView(item);
    }

    public void dismissMenu() {
        menuView.setVisibility(GONE);
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public TextView getNameTextView() {
        return nameTextView;
    }

    public View getAppIconNameView() {
        return appIconNameView;
    }

    public View getAlsaToIconView() {
        return alsaToIconView;
    }
}
