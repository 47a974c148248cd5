/*
 * Lock-pattern step of the first-run flow, built on ChooseLockPatternActivity. start() stores the
 * chosen apps in DataCache under a fixed key and onCreate reads them back, so the set is not
 * placed in the Intent. When a pattern is chosen, SaveAppsTask saves the pattern hash, adds the
 * selected package names as locked apps and marks app lock as initialized, all off the main
 * thread. Its post-run callback then enables app lock, notifies the state change and opens
 * AppLockMainActivity. onDestroy detaches and cancels a pending task so the callback does not run
 * for a destroyed activity.
 */
package com.alsato.boost.applock.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alsato.boost.applock.business.PackageHashHelper;
import com.alsato.boost.applock.model.AppInfo;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.util.DataCache;
import com.welvelix.common.task.ManagedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InitLockPatternActivity extends ChooseLockPatternActivity {

    private Set<AppInfo> selectedApps;
    private SaveAppsTask saveTask;

    /**
     * App lock is enabled before notifyStateChanged, so listeners see the new state.
     */
    private final SaveAppsTask.OnSaveFinishedListener saveFinishedListener = new SaveAppsTask.OnSaveFinishedListener() {
        @Override
        public void onFinished() {
            // 开启应用锁
            com.alsato.boost.applock.AppLockController.getInstance(InitLockPatternActivity.this).setEnabled(true);
            com.alsato.boost.applock.AppLockController.getInstance(InitLockPatternActivity.this).notifyStateChanged();

            Intent intent = new Intent(InitLockPatternActivity.this, AppLockMainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    public static void start(Activity activity, Set<AppInfo> apps) {
        Intent intent = new Intent(activity, InitLockPatternActivity.class);

        // This key must match the one read in onCreate.
        DataCache.getInstance().put("init_applock_pattern://selected_apps", apps);

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast of whatever is stored under the key; a null result is allowed because the
        // task skips a null set.
        selectedApps = (Set<AppInfo>) DataCache.getInstance().get("init_applock_pattern://selected_apps");
    }

    @Override
    public void onDestroy() {
        if (saveTask != null) {
            // The listener is cleared before cancelling, so if onPostRun still runs it finds null
            // and does nothing.
            saveTask.listener = null;
            saveTask.cancel(true);
            saveTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected final void onPatternChosen(String pattern) {
        saveTask = new SaveAppsTask(this, pattern, selectedApps);
        saveTask.listener = saveFinishedListener;
        // Runs runInBackground through TaskExecutor with no parameters; onPostRun delivers the
        // result afterwards.
        TaskExecutor.execute(saveTask, new Void[0]);
    }

    static final class SaveAppsTask extends ManagedAsyncTask {
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private String pattern;
        private Set<AppInfo> selectedApps;

        OnSaveFinishedListener listener;

        SaveAppsTask(Context context, String pattern, Set<AppInfo> apps) {
            // Keeps only the application context, so the task holds no reference to the activity.
            this.context = context.getApplicationContext();
            this.pattern = pattern;
            selectedApps = apps;
        }

        @Override
        public final void onPostRun(Object result) {
            // Copied to a local so the null check and the call use the same value.
            OnSaveFinishedListener finishedListener = listener;
            if (finishedListener != null) {
                finishedListener.onFinished();
            }
        }

        @Override
        public final Object runInBackground(Object[] params) {
            // 1.保存密码
            PackageHashHelper.savePatternHash(context, pattern);

            // 2.保存选中的应用程序
            if (selectedApps != null) {
                // Maps each AppInfo to its package name; for example, two selected apps give a
                // list of two names for addLockedApps.
                List<String> lockedPkgNames = new ArrayList<>(selectedApps.size());
                for (AppInfo appInfo : selectedApps) {
                    lockedPkgNames.add(appInfo.packageName);
                }
                com.alsato.boost.applock.AppLockController.getInstance(context).addLockedApps(lockedPkgNames);
            }
            // 3.标记应用锁初始化完成
            com.alsato.boost.applock.config.AppLockConfig.setInitialized(context, true);

            // The result is null, and onPostRun does not use it.
            return null;
        }

        @Override
        public final void onPreRun() {
        }

        public interface OnSaveFinishedListener {
            void onFinished();
        }
    }
}
