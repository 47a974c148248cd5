/*
 * Backs the settings screen: a background task lists launcher apps, and the two setters write the
 * enable flag and the per-app whitelist. Enabling stores the flag, starts NotificationCleanService
 * and posts NotificationCleanEnabledEvent. Disabling stores the flag and posts
 * NotificationCleanDisabledEvent, which the service answers by cancelling its notification and
 * stopping. Each call returns quietly when no view is attached.
 */
package com.alsato.boost.notificationclean.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.alsato.boost.notificationclean.business.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.business.event.NotificationCleanDisabledEvent;
import com.alsato.boost.notificationclean.business.event.NotificationCleanEnabledEvent;
import com.alsato.boost.notificationclean.core.model.NotificationCleanFilter;
import com.alsato.boost.notificationclean.service.NotificationCleanService;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanSettingContract;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationCleanSettingPresenter extends BasePresenter<NotificationCleanSettingContract.SettingView>
        implements NotificationCleanSettingContract.Presenter {

    @Override
    public final void loadApps() {
        NotificationCleanSettingContract.SettingView view = attachedView;
        if (view == null) {
            return;
        }
        TaskExecutor.execute(new LoadAppsTask(this, view.getContext().getApplicationContext()));
    }

    @Override
    public final void setNotificationCleanEnabled(boolean enabled) {
        NotificationCleanSettingContract.SettingView view = attachedView;
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        // The flag is written first, before the service starts or any event is posted.
        NotificationCleanPrefs.setEnabled(context, enabled);
        if (enabled) {
            // startService returns before a new service is created, so a just-started service may
            // miss the enabled event; it shows the count from onStartCommand anyway.
            context.startService(new Intent(context, NotificationCleanService.class));
            EventBus.getDefault().post(new NotificationCleanEnabledEvent());
        } else {
            EventBus.getDefault().post(new NotificationCleanDisabledEvent());
        }
    }

    @Override
    public final void setAppCleanEnabled(String packageName, boolean enabled) {
        NotificationCleanSettingContract.SettingView view = attachedView;
        if (view != null) {
            // A cleaned app is one that is not whitelisted, hence the negation.
            NotificationCleanFilter.setWhitelisted(view.getContext(), packageName, !enabled);
        }
    }

    private static final class LoadAppsTask extends AsyncTask<Void, Void, List<String[]>> {
        private final NotificationCleanSettingPresenter presenter;
        private final Context context;

        LoadAppsTask(NotificationCleanSettingPresenter presenter, Context context) {
            this.presenter = presenter;
            this.context = context;
        }

        @Override
        protected List<String[]> doInBackground(Void... params) {
            PackageManager pm = context.getPackageManager();
            // Only apps with a launcher activity are listed.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<String[]> apps = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                String packageName = info.activityInfo.packageName;
                // Skips this app itself and packages already seen, since an app with several
                // launcher activities resolves once per activity.
                if (packageName.equals(context.getPackageName()) || seen.contains(packageName)) {
                    continue;
                }
                seen.add(packageName);
                // Each entry is {package name, label}, the form SettingView.showApps expects.
                apps.add(new String[]{packageName, String.valueOf(info.activityInfo.applicationInfo.loadLabel(pm))});
            }
            Collections.sort(apps, new Comparator<String[]>() {
                @Override
                public int compare(String[] a, String[] b) {
                    // Sorted by label, ignoring case, e.g. "alpha" before "Beta".
                    return a[1].compareToIgnoreCase(b[1]);
                }
            });
            return apps;
        }

        @Override
        protected void onPostExecute(List<String[]> apps) {
            // The view may have detached while the query ran; in that case the result is dropped.
            NotificationCleanSettingContract.SettingView view = presenter.attachedView;
            if (view != null) {
                view.showApps(apps);
            }
        }
    }
}
