/*
 * Inflates the location bar and forwards taps: the home and reload icons report numbered ids
 * through onIconClicked, and a tap on the title reports onUrlClicked. onPageLoadStarted sets the
 * loading flag and onPageLoadFinished clears it. That flag both swaps the reload icon and decides
 * which id the icon sends, so a start without a matching finish leaves the icon in its stop state.
 * The progress bar is exposed directly as well as through getProgress and setProgress.
 */
package com.alsato.boost.securebrowser.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.securebrowser.business.BrowserThemeUtils;
import com.alsato.boost.securebrowser.business.BrowserUtils;

/**
 * The page's favicon and title over a progress bar, with a home icon (0) and a reload icon (1)
 * that turns into stop (2) while a page loads.
 */
public class BrowserLocationBar extends LinearLayout {
    public boolean inHomePageMode;
    public ProgressBar progressBar;
    private final ImageView faviconView;
    private final TextView titleView;
    private final ImageView homeButton;
    private final ImageView reloadButton;
    /**
     * Read at tap time by the reload listener, so the id sent matches the icon currently shown.
     */
    private boolean loading;
    private Listener listener;

    public interface Listener {
        void onIconClicked(int id);

        void onUrlClicked();
    }

    public BrowserLocationBar(Context context) {
        this(context, null);
    }

    public BrowserLocationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before inflating so the inflated children stack vertically.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.browser_location_bar, this, true);
        faviconView = findViewById(R.id.browser_location_favicon);
        titleView = findViewById(R.id.browser_location_title);
        homeButton = findViewById(R.id.browser_location_home);
        reloadButton = findViewById(R.id.browser_location_reload);
        progressBar = findViewById(R.id.browser_location_progress);
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIconClicked(0);
                }
            }
        });
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIconClicked(loading ? 2 : 1);
                }
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUrlClicked();
                }
            }
        });
        // Colors are applied once here and again whenever refreshTheme is called.
        refreshTheme();
    }

    public void setBrowserLocationBarListener(Listener listener) {
        this.listener = listener;
    }

    public void setFavicon(Bitmap favicon) {
        faviconView.setImageBitmap(favicon);
    }

    public void clearFavicon() {
        // The same fallback drawable BookmarkAdapter shows for a bookmark without a favicon.
        faviconView.setImageResource(R.drawable.n4);
    }

    public void onPageLoadStarted() {
        loading = true;
        reloadButton.setImageResource(R.drawable.browser_ic_stop);
    }

    public void onPageLoadFinished() {
        loading = false;
        reloadButton.setImageResource(R.drawable.browser_ic_reload);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setInLandscapeMode(boolean landscape) {
        int padding = getResources().getDimensionPixelSize(landscape ? R.dimen.browser_bar_padding_landscape : R.dimen.browser_bar_padding);
        // Only the top padding follows the orientation; the bottom padding is always zero.
        setPadding(getPaddingLeft(), padding, getPaddingRight(), 0);
    }

    public void setInHomePageMode(boolean inHomePageMode) {
        this.inHomePageMode = inHomePageMode;
        if (inHomePageMode) {
            // This method only hides the progress bar and otherwise leaves its visibility
            // untouched.
            progressBar.setVisibility(GONE);
        }
    }

    public void refreshTheme() {
        setBackgroundColor(BrowserThemeUtils.getBackgroundColor(getContext()));
        // Title, home and reload share one color chosen by the dark mode setting; the favicon
        // keeps its own colors.
        int color = ContextCompat.getColor(getContext(), BrowserUtils.isDarkModeEnabled(getContext()) ? R.color.b5 : R.color.b9);
        titleView.setTextColor(color);
        homeButton.setColorFilter(color);
        reloadButton.setColorFilter(color);
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
