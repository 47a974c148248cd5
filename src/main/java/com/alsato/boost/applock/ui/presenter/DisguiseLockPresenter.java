/*
 * Lists the locked apps with their disguise flag and switches that flag. Every list is read fresh
 * from the locked-app records. Every change writes one record and then signals a config change, so
 * a bulk switch over five apps writes five records and sends five signals. A single switch tells
 * the view about that one app; a bulk switch reloads the records and hands over the whole list.
 */
package com.alsato.boost.applock.ui.presenter;

import android.content.Context;

import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.business.data.AppLockRecord;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.alsato.boost.applock.model.LockableApp;
import com.alsato.boost.applock.ui.contract.DisguiseLockContract;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, for each locked app, whether its lock screen hides behind the fake "app stopped" dialog.
 */
public class DisguiseLockPresenter extends BasePresenter<DisguiseLockContract.MvpView> implements DisguiseLockContract.Presenter {

    /**
     * The view is bound before its layout is set, so the list is shown when the screen starts.
     */
    @Override
    public void onStart() {
        attachedView.showLockedApps(loadApps(attachedView.getContext()));
    }

    private static List<LockableApp> loadApps(Context context) {
        List<LockableApp> apps = new ArrayList<>();
        for (AppLockRecord record : AppLockController.getInstance(context).lockedAppDao.getRecords()) {
            // Each record becomes a LockableApp whose locked flag is the record's disguise flag.
            apps.add(new LockableApp(record.packageName, record.disguiseLock));
        }
        return apps;
    }

    private void setDisguiseLock(String packageName, boolean disguiseLock) {
        Context context = attachedView.getContext();
        AppLockController.getInstance(context).lockedAppDao.setDisguiseLock(packageName, disguiseLock);
        // Sent only after the record is written.
        ConfigChangeController.notifyConfigChanged(context, 4);
    }

    @Override
    public void lockAllApps() {
        // The records are read once for the loop and again afterwards, so the view gets the values
        // as stored.
        for (LockableApp app : loadApps(attachedView.getContext())) {
            setDisguiseLock(app.packageName, true);
        }
        attachedView.refreshLockedApps(loadApps(attachedView.getContext()));
    }

    @Override
    public void unlockAllApps() {
        for (LockableApp app : loadApps(attachedView.getContext())) {
            setDisguiseLock(app.packageName, false);
        }
        attachedView.refreshLockedApps(loadApps(attachedView.getContext()));
    }

    @Override
    public void lockApp(LockableApp app) {
        setDisguiseLock(app.packageName, true);
        // The view gets the same object that was passed in; its locked field is not changed here.
        attachedView.onAppLocked(app);
    }

    @Override
    public void unlockApp(LockableApp app) {
        setDisguiseLock(app.packageName, false);
        attachedView.onAppUnlocked(app);
    }
}
