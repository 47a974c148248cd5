package com.alsato.boost.common.taskresult;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.taskresult.model.AdResultItem;
import com.alsato.boost.common.taskresult.model.CardResultItem;
import com.alsato.boost.common.taskresult.model.ResultItem;
import com.welvelix.common.ConfigManager;
import com.welvelix.common.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What a result list is built for: the context, the task that produced it (source) and the ad
 * placement of its header. The card actions are the TaskResultParams$N listeners beside it.
 */
public class TaskResultParams {
    private static final Logger2 LOG = Logger2.createLogger(TaskResultParams.class);

    public Context context;
    public int source;
    public String headerText;

    public TaskResultParams(Context context, int source, String headerText) {
        this.context = context;
        this.source = source;
        this.headerText = headerText;
    }

    /**
     * Priority 1 cards first, then priority 2; the sort is stable, so each group keeps the order
     * the cards were added in.
     */
    public static List<ResultItem> sortItems(List<ResultItem> items) {
        List<ResultItem> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<ResultItem>() {
            @Override
            public int compare(ResultItem o1, ResultItem o2) {
                return priorityOf(o1) - priorityOf(o2);
            }
        });
        return sorted;
    }

    private static int priorityOf(ResultItem item) {
        return item instanceof CardResultItem ? ((CardResultItem) item).priority : 2;
    }

    /**
     * Gives each card the background its icon sits on.
     */
    public void prepareItems(List<ResultItem> items) {
        int iconBackground = ContextCompat.getColor(context, R.color.task_result_icon_bg);
        for (ResultItem item : items) {
            if (item instanceof CardResultItem) {
                ((CardResultItem) item).backgroundColor = iconBackground;
            }
        }
    }

    /**
     * The promotion card. Its apps come from the remote config value "ResultRecommendedApps", a
     * JSON array of {"name", "icon_url", "package_name"}; without it the list is empty and the
     * card stays hidden.
     */
    public ResultItem createAdItem() {
        AdResultItem item = new AdResultItem();
        item.title = context.getString(R.string.task_result_recommend_title);
        item.apps = new ArrayList<>();
        String appsJson = ConfigManager.getInstance()
                .getString(BoostSettings.getConfigParam(context, "ResultRecommendedApps"), null);
        if (!TextUtils.isEmpty(appsJson)) {
            try {
                JSONArray array = new JSONArray(appsJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    AdResultItem.RecommendedApp app = new AdResultItem.RecommendedApp();
                    app.name = object.optString("name");
                    app.iconUrl = object.optString("icon_url");
                    app.packageName = object.optString("package_name");
                    item.apps.add(app);
                }
            } catch (JSONException e) {
                LOG.error("Fail to parse recommended apps", e);
            }
        }
        return item;
    }

    public List<AppInfo> toAppList(String[] packageNames) {
        List<AppInfo> apps = new ArrayList<>();
        for (String packageName : packageNames) {
            apps.add(new AppInfo(packageName));
        }
        return apps;
    }
}
