/*
 * Builds the list of lockable system apps and locks or unlocks them. When a view is attached, each
 * installed package of SYSTEM_PACKAGES becomes a LockItem, in array order, and the ones already
 * locked are marked. addItem and removeItem store the change through the controller first and then
 * update the view. Adding settings while no security question is set also asks the user to set
 * one.
 */
package com.alsato.boost.applock.ui.presenter;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.config.AppLockPreferences;
import com.alsato.boost.applock.ui.adapter.LockItem;
import com.alsato.boost.applock.ui.adapter.LockItemList;
import com.alsato.boost.applock.ui.contract.AppLockSystemListContract;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The system apps that can be locked: settings, the store and the package installer, so that
 * nobody unlocks or uninstalls behind the lock.
 */
public class AppLockSystemListPresenter extends BasePresenter<AppLockSystemListContract.V> implements AppLockSystemListContract.P {
    /**
     * The order here is the order on screen. Packages not installed on the device are skipped, so
     * the list may be shorter.
     */
    private static final String[] SYSTEM_PACKAGES = {
            "com.android.settings", "com.android.vending", "com.google.android.packageinstaller",
            "com.android.packageinstaller", "com.android.contacts", "com.android.dialer"};
    /**
     * Locking these without a security question would leave no way back in once the pattern is
     * forgotten.
     */
    private static final String SETTINGS_PACKAGE = "com.android.settings";

    @Override
    protected void onTakeView(AppLockSystemListContract.V view) {
        Context context = view.getContext();
        PackageManager pm = context.getPackageManager();
        LockItemList itemList = new LockItemList();
        for (String packageName : SYSTEM_PACKAGES) {
            try {
                // Called only for its exception: it throws NameNotFoundException when the package
                // is not installed, and the add below is then skipped.
                pm.getApplicationInfo(packageName, 0);
                itemList.items.add(new LockItem(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                // Not on this device.
            }
        }
        List<String> locked = AppLockController.getInstance(context).getLockedPackages();
        // Built from itemList's own objects, matched to the locked packages by name.
        Set<LockItem> lockedItems = new HashSet<>();
        for (LockItem item : itemList.items) {
            if (locked.contains(item.packageName)) {
                lockedItems.add(item);
            }
        }
        view.showAppList(itemList, lockedItems);
    }

    @Override
    public void addItem(LockItem item) {
        Context context = attachedView.getContext();
        AppLockController.getInstance(context).addLockedApps(Collections.singletonList(item.packageName));
        attachedView.addItem(item);
        // Checked after the lock is stored. Example: locking settings while getSecurityQuestion
        // returns null opens the dialog; locking any other package never does.
        if (SETTINGS_PACKAGE.equals(item.packageName) && AppLockPreferences.getInstance(context).getSecurityQuestion() == null) {
            attachedView.showSetSecurityQuestionDialog();
        }
        // Called after every add, whether or not the dialog was shown.
        attachedView.notifyMainActivity();
    }

    @Override
    public void removeItem(LockItem item) {
        // Same order as addItem: store the change, update the view, then notify.
        AppLockController.getInstance(attachedView.getContext()).removeApp(item.packageName);
        attachedView.removeItem(item);
        attachedView.notifyMainActivity();
    }
}
