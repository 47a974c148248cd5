/*
 * Builds the promoted-app list from the config that AdConfigCache returns, parsing it again on
 * each call, so the list follows the cached config or else the bundled default. The single
 * instance keeps only the application context.
 */
package com.welvelix.common.ad.think;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The maker's promoted apps, from the "AppWall" list of the maker's ad config.
 */
public final class AppWallManager {
    private static final Logger2 logger = Logger2.createLogger("AppWallManager");
    @SuppressLint("StaticFieldLeak")
    private static volatile AppWallManager instance;
    private final Context context;

    public static AppWallManager getInstance(Context context) {
        // Double-checked locking; the volatile field makes the built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (AppWallManager.class) {
                if (instance == null) {
                    instance = new AppWallManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AppWallManager(Context context) {
        this.context = context;
    }

    /**
     * Never null; empty when the config has no app wall.
     */
    public List<AppWallItem> getPromotedApps() {
        List<AppWallItem> items = new ArrayList<>();
        String config = AdConfigCache.getInstance(context).getConfig();
        // Also covers a null config, which getConfig returns when no config is cached and no
        // config provider was set.
        if (TextUtils.isEmpty(config)) {
            return items;
        }
        try {
            JSONArray apps = new JSONObject(config).optJSONArray("AppWall");
            // A missing or non-array "AppWall" entry leaves apps null, and the loop then runs zero
            // times.
            for (int i = 0; apps != null && i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                AppWallItem item = new AppWallItem();
                // A missing packageName throws and ends the loop; apps added before it stay in the
                // returned list.
                item.packageName = app.getString("packageName");
                item.name = app.optString("name");
                item.description = app.optString("description");
                // An absent icon gives null, while an absent name or description gives an empty
                // string.
                item.iconUrl = app.optString("iconUrl", null);
                items.add(item);
            }
        } catch (JSONException e) {
            logger.error("Fail to parse the app wall config", e);
        }
        return items;
    }

    public static class AppWallItem {
        public String packageName;
        public String name;
        public String description;
        public String iconUrl;
    }
}
