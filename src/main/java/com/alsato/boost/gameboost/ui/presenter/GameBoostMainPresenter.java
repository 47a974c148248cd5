/*
 * Reads the stored games off the main thread, marks each one whose package appears among the
 * running processes, and delivers the list to the attached view; boosting runs a second background
 * task that kills the background processes of the other running packages. Both methods share
 * getRunningPackages, so a game counts as running under the same rule that picks the packages to
 * kill. Each entry point returns quietly without an attached view, and loading checks the view
 * again when the result arrives.
 */
package com.alsato.boost.gameboost.ui.presenter;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.gameboost.business.GameAppDatabase;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.contract.GameBoostMainContract.GameBoostMainPresenterContract;
import com.alsato.boost.gameboost.ui.contract.GameBoostMainContract.GameBoostMainView;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the stored games with their running state, and boosts a game by killing the other
 * background apps before it starts.
 */
public class GameBoostMainPresenter extends BasePresenter<GameBoostMainView> implements GameBoostMainPresenterContract {
    private static final Logger2 LOG = Logger2.createLogger(GameBoostMainPresenter.class);

    @Override
    public void loadGameApps() {
        GameBoostMainView view = attachedView;
        if (view == null) {
            return;
        }
        final Context context = view.getContext().getApplicationContext();
        TaskExecutor.execute(new AsyncTask<Void, Void, List<GameApp>>() {
            @Override
            protected List<GameApp> doInBackground(Void... voids) {
                List<GameApp> gameApps = GameAppDatabase.getInstance(context).getGameApps();
                Set<String> running = getRunningPackages(context);
                for (GameApp gameApp : gameApps) {
                    // Overwrites isRunning on every loaded object, so a game with no running
                    // process gets false rather than keeping an earlier value.
                    gameApp.isRunning = running.contains(gameApp.packageName);
                }
                return gameApps;
            }

            @Override
            protected void onPostExecute(List<GameApp> gameApps) {
                if (attachedView != null) {
                    attachedView.updateGameApps(gameApps);
                }
            }
        });
    }

    @Override
    public void boostGame(final GameApp gameApp) {
        GameBoostMainView view = attachedView;
        if (view == null) {
            return;
        }
        final Context context = view.getContext().getApplicationContext();
        TaskExecutor.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                for (String packageName : getRunningPackages(context)) {
                    // Spares the game itself and this app's own package; with running packages
                    // {game, this app, a browser}, only the browser is passed to
                    // killBackgroundProcesses.
                    if (!packageName.equals(gameApp.packageName) && !packageName.equals(context.getPackageName())) {
                        LOG.debug("kill " + packageName);
                        activityManager.killBackgroundProcesses(packageName);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Collects package names from every running process; one process can carry several packages in
     * pkgList, and the set drops repeats. A null process list or pkgList yields no names rather
     * than an error, and with an empty result nothing is marked running or killed.
     */
    static Set<String> getRunningPackages(Context context) {
        Set<String> packages = new HashSet<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (String packageName : process.pkgList) {
                        packages.add(packageName);
                    }
                }
            }
        }
        return packages;
    }
}
