/*
 * Declares both sides of the app manager screen: the view that the presenter drives to show
 * loading, the app list, uninstall prompts, sharing and backup progress, and the presenter actions
 * the view calls.
 */
package com.alsato.boost.appmanager.ui.contract;

import android.content.Context;

import com.alsato.boost.applock.model.AppInfo;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;
import java.util.Set;

public interface AppManagerContract {
    interface View2 extends MvpView {
        void showLoading();

        void hideLoading();

        void setAppList(List<AppInfo> appInfos);

        /**
         * Opens the uninstall flow for one package; the presenter expects onUninstallResult once
         * it closes.
         */
        void uninstallApp(String pkg);

        void shareText(String sendText);

        void showBackupProgress(String pkgName, int totalCount);

        /**
         * progress is the number of packages copied so far, out of totalCount.
         */
        void updateBackupProgress(int progress, int totalCount);

        void showBackupResult(boolean success, int backedUpCount, int totalCount);

        Context getContext();
    }

    interface Presenter extends MvpPresenter {
        void loadApps();

        /**
         * Called when the uninstall screen of the current package closes; goes on with the next.
         */
        void onUninstallResult();

        void backupApp(String pkg);

        void backupApps(Set<String> pkgs);

        void uninstallApps(Set<String> pkgs);

        void shareApp(String pkg);
    }
}
