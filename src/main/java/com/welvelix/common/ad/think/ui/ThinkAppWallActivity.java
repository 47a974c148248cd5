/*
 * Shows the promoted apps from AppWallManager as a list of rows with name, description and icon.
 * Tapping a row opens that app's store listing, or the store's web page when no app handles the
 * market scheme. The list is read once in onCreate.
 */
package com.welvelix.common.ad.think.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdResourceIds;
import com.welvelix.common.ad.preload.AdPreloadManager;
import com.welvelix.common.ad.think.AppWallManager;

import java.util.List;

/**
 * Lists the maker's promoted apps; a tap opens the app's store page.
 */
public class ThinkAppWallActivity extends AppCompatActivity {
    private static final Logger2 logger = Logger2.createLogger("ThinkAppWallActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AdResourceIds.layout.activity_think_app_wall);

        // Parsed on the main thread during onCreate; the same list backs the adapter and the click
        // handler, so one position indexes both.
        final List<AppWallManager.AppWallItem> items = AppWallManager.getInstance(this).getPromotedApps();
        ListView listView = findViewById(AdResourceIds.id.lv_app_wall);
        // Resource id 0 is never used, because getView inflates its own row layout.
        listView.setAdapter(new ArrayAdapter<AppWallManager.AppWallItem>(this, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given; its title and description are
                // overwritten below, so the previous item's texts do not show.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(AdResourceIds.layout.list_item_app_wall, parent, false);
                AppWallManager.AppWallItem item = getItem(position);
                ((TextView) view.findViewById(AdResourceIds.id.tv_ad_title)).setText(item.name);
                ((TextView) view.findViewById(AdResourceIds.id.tv_ad_body)).setText(item.description);
                AdPreloadManager.getInstance().loadImage(view.findViewById(AdResourceIds.id.iv_ad_icon), item.iconUrl);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStorePage(items.get(position).packageName);
            }
        });
    }

    private void openStorePage(String packageName) {
        // The market scheme reaches an installed store app; startActivity throws
        // ActivityNotFoundException when no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.warn("No market app, open the web page", e);
            // The same package id on the store's web page, which a browser opens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
