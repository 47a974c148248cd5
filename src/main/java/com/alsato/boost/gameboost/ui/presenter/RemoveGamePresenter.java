/*
 * Shows progress, loads the stored games on a background task and passes them to the attached
 * view; removal shows progress again, hands a copy of the chosen set to ClearGameAppsTask and
 * closes the screen from that task's completion listener. Nothing happens without an attached
 * view, and both callbacks check it again because the screen may be gone when the work ends.
 */
package com.alsato.boost.gameboost.ui.presenter;

import android.os.AsyncTask;

import com.alsato.boost.gameboost.business.GameAppDatabase;
import com.alsato.boost.gameboost.business.asynctask.ClearGameAppsTask;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.contract.RemoveGameContract.RemoveGamePresenterContract;
import com.alsato.boost.gameboost.ui.contract.RemoveGameContract.RemoveGameView;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the stored games and removes the selected ones, then closes the screen.
 */
public class RemoveGamePresenter extends BasePresenter<RemoveGameView> implements RemoveGamePresenterContract {

    @Override
    public void loadGameApps() {
        RemoveGameView view = attachedView;
        if (view == null) {
            return;
        }
        view.showProgress();
        // The database handle is fetched on the calling thread, so the background step needs
        // neither the view nor its context.
        final GameAppDatabase database = GameAppDatabase.getInstance(view.getContext());
        TaskExecutor.execute(new AsyncTask<Void, Void, List<GameApp>>() {
            @Override
            protected List<GameApp> doInBackground(Void... voids) {
                return database.getGameApps();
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
    public void removeGameApps(Set<GameApp> gameApps) {
        RemoveGameView view = attachedView;
        if (view == null) {
            return;
        }
        view.showProgress();
        // The set is copied into a new list, so later changes to the caller's set don't reach the
        // task.
        ClearGameAppsTask task = new ClearGameAppsTask(view.getContext(), new ArrayList<>(gameApps));
        task.listener = new ClearGameAppsTask.OnRemoveCompleteListener() {
            @Override
            public void onRemoveComplete() {
                if (attachedView != null) {
                    attachedView.closeActivity();
                }
            }
        };
        TaskExecutor.execute(task, new Void[0]);
    }
}
