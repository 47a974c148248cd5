/*
 * Builds, on a background task, the launchable apps not yet stored in GameAppDatabase and hands
 * them to the attached view, then stores one the user picks and has the view drop it from the
 * list. Each call reads attachedView once and does nothing while no view is attached. The result
 * callback checks attachedView again because the view can detach while the query runs.
 */
package com.alsato.boost.gameboost.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.alsato.boost.gameboost.business.GameAppDatabase;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.contract.AddGameContract.Presenter;
import com.alsato.boost.gameboost.ui.contract.AddGameContract.View2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed launchable apps that are not in the game list yet, and adds one.
 */
public class AddGamePresenter extends BasePresenter<View2> implements Presenter {

    @Override
    public void loadGameApps() {
        View2 view = attachedView;
        if (view == null) {
            return;
        }
        view.showLoading();
        // The application context is captured so the background task keeps no reference to the
        // view's activity.
        final Context context = view.getContext().getApplicationContext();
        TaskExecutor.execute(new AsyncTask<Void, Void, List<GameApp>>() {
            @Override
            protected List<GameApp> doInBackground(Void... voids) {
                List<GameApp> added = GameAppDatabase.getInstance(context).getGameApps();
                List<GameApp> candidates = new ArrayList<>();
                Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
                    GameApp gameApp = new GameApp(info.activityInfo.packageName, info.activityInfo.name);
                    // Skips this app's own package, entries already stored and entries already
                    // collected, all compared through GameApp.equals.
                    if (!gameApp.packageName.equals(context.getPackageName()) && !added.contains(gameApp)
                            && !candidates.contains(gameApp)) {
                        candidates.add(gameApp);
                    }
                }
                return candidates;
            }

            @Override
            protected void onPostExecute(List<GameApp> gameApps) {
                if (attachedView != null) {
                    attachedView.showGameApps(gameApps);
                }
            }
        });
    }

    @Override
    public void addGameApp(GameApp gameApp) {
        View2 view = attachedView;
        if (view == null) {
            return;
        }
        // Writes on the calling thread, unlike the load, then updates the shown list without
        // reloading it.
        GameAppDatabase.getInstance(view.getContext()).addGameApp(gameApp);
        view.removeGameApp(gameApp);
    }
}
