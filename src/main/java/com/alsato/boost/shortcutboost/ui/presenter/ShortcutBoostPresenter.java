/*
 * Decides whether a one-tap boost runs and passes the outcome to the attached view. startBoost
 * asks PhoneBoostController first. When no boost is due, the view is told to skip. Otherwise a
 * ShortcutCleanTask runs on TaskExecutor with a callback that forwards the start and the
 * completion. Both callbacks check attachedView first and do nothing without it. onDropView also
 * detaches and cancels the task.
 */
package com.alsato.boost.shortcutboost.ui.presenter;

import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.shortcutboost.shortcut.ShortcutCleanTask;
import com.alsato.boost.shortcutboost.ui.contract.ShortcutBoostContract;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

public class ShortcutBoostPresenter extends BasePresenter<ShortcutBoostContract.View2> implements ShortcutBoostContract.Presenter {
    private static final Logger2 log = Logger2.createLogger(ShortcutBoostPresenter.class);
    private ShortcutCleanTask cleanTask;
    private final ShortcutCleanTask.CleanCallback cleanCallback = new ShortcutCleanTask.CleanCallback() {
        @Override
        public final void onCleanStart() {
            log.info("==> onCleanStart");

            ShortcutBoostContract.View2 view = ShortcutBoostPresenter.this.attachedView;
            if (view == null) {
                return;
            }

            view.onBoostStart();
        }

        @Override
        public final void onCleanComplete(boolean hasCleaned, long cleanedSize, int cleanedCount) {
            ShortcutBoostContract.View2 view = ShortcutBoostPresenter.this.attachedView;
            if (view == null) {
                return;
            }

            // 保存上次完成加速的时间
            long currentTimeMillis = System.currentTimeMillis();
            BoostTimeStore.setLastBoostTime(view.getContext(), currentTimeMillis);


            view.setBoostResult(hasCleaned, cleanedSize, cleanedCount);
        }
    };

    @Override
    public final void onDropView() {

        if (this.cleanTask != null) {
            // Clearing the callback first means a task that still finishes after cancel cannot
            // reach this presenter.
            this.cleanTask.callback = null;

            this.cleanTask.cancel(true);
            this.cleanTask = null;
        }
    }

    @Override
    public final void startBoost() {
        ShortcutBoostContract.View2 view = this.attachedView;
        // With no attached view there is no context, so nothing starts.
        if (view == null) {
            return;
        }

        PhoneBoostController instance = PhoneBoostController.getInstance(view.getContext());
        // When no boost is needed, no clean task runs; the view goes straight to its skipped
        // state.
        if (!instance.shouldBoost()) {
            view.showBoostSkipped();
            return;
        }

        this.cleanTask = new ShortcutCleanTask(view.getContext());
        ShortcutCleanTask shortcutCleanTask = this.cleanTask;
        // The callback is attached before execute so that onCleanStart cannot be missed.
        shortcutCleanTask.callback = cleanCallback;
        TaskExecutor.execute(shortcutCleanTask, new Void[0]);
    }
}
