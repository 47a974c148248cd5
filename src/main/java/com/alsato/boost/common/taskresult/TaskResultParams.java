package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.chargemonitor.battery.ChargeMonitor;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.taskresult.model.AdResultItem;
import com.alsato.boost.common.taskresult.model.CardResultItem;
import com.alsato.boost.common.taskresult.model.ResultItem;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.alsato.boost.toolbar.business.ToolbarController;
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
 * placement of its header. The card actions are the listeners nested here.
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

    /**
     * Action of a task result card: Turns Auto Boost on.
     */
    public static final class EnableAutoBoostAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public EnableAutoBoostAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            AutoBoostManager.getInstance(params.context).enableAutoBoost();
        }
    }

    /**
     * Action of a task result card: Opens the memory boost scan.
     */
    public static final class OpenMemoryBoostAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public OpenMemoryBoostAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            params.context.startActivity(new Intent(params.context, ScanMemoryActivity.class));
        }
    }

    /**
     * Action of a task result card: Opens Similar Photos.
     */
    public static final class OpenSimilarPhotoAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public OpenSimilarPhotoAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            params.context.startActivity(new Intent(params.context, SimilarPhotoMainActivity.class));
        }
    }

    /**
     * Action of a task result card: Opens the junk scan.
     */
    public static final class OpenJunkCleanAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public OpenJunkCleanAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            params.context.startActivity(new Intent(params.context, ScanJunkActivity.class));
        }
    }

    /**
     * Action of a task result card: Opens the App Manager.
     */
    public static final class OpenAppManagerAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public OpenAppManagerAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            params.context.startActivity(new Intent(params.context, AppManagerActivity.class));
        }
    }

    /**
     * Action of a task result card: Turns the Charge Monitor on.
     */
    public static final class EnableChargeMonitorAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public EnableChargeMonitorAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            ChargeMonitor.getInstance(params.context).enableChargeMonitor();
        }
    }

    /**
     * Action of a task result card: Opens the Notification Cleaner.
     */
    public static final class OpenNotificationCleanAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public OpenNotificationCleanAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            params.context.startActivity(new Intent(params.context, NotificationCleanMainActivity.class));
        }
    }

    /**
     * Action of a task result card: Turns the notification toolbar on.
     */
    public static final class EnableToolbarAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public EnableToolbarAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            ToolbarController.getInstance(params.context).start();
        }
    }

    /**
     * Action of a task result card: Opens the permission guide; the card is offered only with an Activity context.
     */
    public static final class OpenPermissionGuideAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public OpenPermissionGuideAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            PermissionGuideHelper.openGuideSettings((Activity) params.context);
        }
    }

    /**
     * Action of a task result card: Opens the CPU Cooler.
     */
    public static final class OpenCpuCoolerAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public OpenCpuCoolerAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            params.context.startActivity(new Intent(params.context, CpuCoolerActivity.class));
        }
    }

    /**
     * Action of a task result card: Opens App Lock (its setup first, if not set up yet), where the
     * recommended apps are locked.
     */
    public static final class OpenAppLockAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public OpenAppLockAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            AppLockController.openAppLock((Activity) view.getContext());
        }
    }

    /**
     * Action of a task result card: Opens the Battery Saver.
     */
    public static final class OpenBatterySaverAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public OpenBatterySaverAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            params.context.startActivity(new Intent(params.context, BatterySaverLandingActivity.class));
        }
    }

    /**
     * Action of a task result card: Opens Network Analysis.
     */
    public static final class OpenNetworkAnalysisAction implements ResultItem.OnItemClickListener {
        final TaskResultParams params;

        public OpenNetworkAnalysisAction(TaskResultParams params) {
            this.params = params;
        }

        @Override
        public final void onItemClick(View view) {
            params.context.startActivity(new Intent(params.context, NetworkAnalysisMainActivity.class));
        }
    }
}
