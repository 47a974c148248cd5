/*
 * Inflates the browser's bottom bar and turns taps on its five buttons into numbered
 * onButtonClicked calls, plus a long-press callback for the bookmark button. Navigation state is
 * held in backwardEnabled, forwardEnabled and inHomePageMode. Each setter stores its flag, enables
 * or disables the matching button, then recolors the icons through updateIconColors. updateTheme
 * sets the background and the dark mode button's selected state. Both updateTheme and the icon
 * colors read the current dark mode setting, so they need calling again after that setting
 * changes.
 */
package com.alsato.boost.securebrowser.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.securebrowser.business.BrowserThemeUtils;
import com.alsato.boost.securebrowser.business.BrowserUtils;
import com.welvelix.common.Logger2;

/**
 * The browser's bottom bar: 1 back, 2 forward, 3 dark mode, 4 exit, 5 bookmark (long press opens
 * the list).
 */
public class BrowserBottomBar extends LinearLayout {
    public static final Logger2 LOG = Logger2.createLogger(BrowserBottomBar.class);

    public boolean inHomePageMode;
    public ImageView bookmarkButton;
    public ImageView exitButton;
    private final ImageView backwardButton;
    private final ImageView forwardButton;
    private final ImageView darkModeButton;
    /**
     * Both start false, so the back and forward icons are drawn inactive until their setters are
     * called.
     */
    private boolean backwardEnabled;
    private boolean forwardEnabled;
    private Listener listener;

    public interface Listener {
        void onButtonClicked(int id);

        void onBookmarkLongClicked();
    }

    public BrowserBottomBar(Context context) {
        this(context, null);
    }

    public BrowserBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.browser_bottom_bar, this, true);
        backwardButton = findViewById(R.id.browser_bottom_back);
        forwardButton = findViewById(R.id.browser_bottom_forward);
        darkModeButton = findViewById(R.id.browser_bottom_dark_mode);
        exitButton = findViewById(R.id.browser_bottom_exit);
        bookmarkButton = findViewById(R.id.g4);
        // The ids sent to the listener follow this order, so reordering the array changes what
        // each id means.
        ImageView[] buttons = {backwardButton, forwardButton, darkModeButton, exitButton, bookmarkButton};
        for (int i = 0; i < buttons.length; i++) {
            // Captured per button, so back sends 1 and bookmark sends 5.
            final int id = i + 1;
            buttons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onButtonClicked(id);
                    }
                }
            });
        }
        bookmarkButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onBookmarkLongClicked();
                }
                // Returning true consumes the long press, so a long press on the bookmark button
                // doesn't also send id 5.
                return true;
            }
        });
        updateTheme();
        updateIconColors();
    }

    public void setBrowserBottomBarListener(Listener listener) {
        this.listener = listener;
    }

    public void setBackwardButtonEnabled(boolean enabled) {
        backwardEnabled = enabled;
        // A disabled view receives no clicks, so id 1 is only sent while this button is enabled.
        backwardButton.setEnabled(enabled);
        updateIconColors();
    }

    public void setForwardButtonEnabled(boolean enabled) {
        forwardEnabled = enabled;
        forwardButton.setEnabled(enabled);
        updateIconColors();
    }

    public void setInHomePageMode(boolean inHomePageMode) {
        this.inHomePageMode = inHomePageMode;
        // In home page mode the bookmark button can't be clicked.
        bookmarkButton.setEnabled(!inHomePageMode);
        updateIconColors();
    }

    /**
     * The bar is lower in landscape, where height is short.
     */
    public void setInLandscapeMode(boolean landscape) {
        int padding = getResources().getDimensionPixelSize(landscape ? R.dimen.browser_bar_padding_landscape : R.dimen.browser_bar_padding);
        // Top and bottom padding get the same size; left and right padding are kept.
        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
    }

    public int getIconColor(boolean active) {
        if (!active) {
            return ContextCompat.getColor(getContext(), R.color.browser_icon_inactive);
        }
        // Active icons follow the dark mode setting; inactive ones always use one fixed color.
        return ContextCompat.getColor(getContext(), BrowserUtils.isDarkModeEnabled(getContext()) ? R.color.b5 : R.color.b9);
    }

    public void updateTheme() {
        setBackgroundColor(BrowserThemeUtils.getBackgroundColor(getContext()));
        darkModeButton.setSelected(BrowserUtils.isDarkModeEnabled(getContext()));
    }

    public void updateIconColors() {
        backwardButton.setColorFilter(getIconColor(backwardEnabled));
        forwardButton.setColorFilter(getIconColor(forwardEnabled));
        darkModeButton.setColorFilter(getIconColor(true));
        exitButton.setColorFilter(getIconColor(true));
        if (inHomePageMode) {
            bookmarkButton.setColorFilter(getIconColor(false));
        }
    }
}
