package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.view.View;

import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.common.taskresult.model.ResultItem;

/**
 * Action of a task result card: Opens App Lock (its setup first, if not set up yet), where the
 * recommended apps are locked.
 */
public final class TaskResultParams$12 implements ResultItem.OnItemClickListener {
    final TaskResultParams params;

    public TaskResultParams$12(TaskResultParams params) {
        this.params = params;
    }

    @Override
    public final void onItemClick(View view) {
        AppLockController.openAppLock((Activity) view.getContext());
    }
}
